// Stand-in for androidx.databinding.ViewDataBinding (data-binding runtime, not served): the base of
// the hand-written bindings in package databinding, with only the members they and their callers use.
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {
    private final View root;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /** Subclasses override it to observe the LiveData their layout shows, as generated bindings do. */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /** Hand-written bindings apply their variables at once: nothing is pending. */
    public void executePendingBindings() {
    }
}
