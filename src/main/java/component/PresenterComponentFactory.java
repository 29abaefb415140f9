/*
 * Wraps an activity in a PresenterComponent whose methods look things up on every call: the
 * broadcaster comes from LocalBroadcastManager, and the refresh target is whatever fragment the
 * main container holds at that moment.
 */
package component;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.RefreshParentFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PresenterComponentFactory {

    public static PresenterComponent create(Activity activity) {
        return new PresenterComponent() {
            @Override
            public LocalBroadcastManager getBroadcaster() {
                return LocalBroadcastManager.getInstance(activity);
            }

            @Override
            public RefreshParentFragment getRefreshTarget() {
                Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
                // This gives null when the container is empty, holds another kind of fragment, or
                // holds one not yet added. The cast above throws ClassCastException unless the
                // activity is a FragmentActivity.
                return f instanceof RefreshParentFragment && f.isAdded() ? (RefreshParentFragment) f : null;
            }
        };
    }
}
