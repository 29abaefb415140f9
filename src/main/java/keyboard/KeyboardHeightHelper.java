package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard height from the part of the window the keyboard covers (the window
 * is resized, adjustResize).
 */
public class KeyboardHeightHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private KeyboardHeightObserver observer;
    private View root;
    private int lastHeight = -1;
    /** The smallest gap under the visible frame seen: the navigation bar, with no keyboard. */
    private int barHeight = Integer.MAX_VALUE;

    public KeyboardHeightHelper(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        if (root == null && activity != null) {
            root = activity.getWindow().getDecorView();
            root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void close() {
        observer = null;
        if (root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            root = null;
        }
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int gap = root.getRootView().getHeight() - visible.bottom;
        barHeight = Math.min(barHeight, gap);
        int height = gap - barHeight;
        if (height != lastHeight && observer != null) {
            lastHeight = height;
            observer.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
        }
    }
}
