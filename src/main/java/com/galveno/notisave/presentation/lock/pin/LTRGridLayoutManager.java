/*
 * A GridLayoutManager that always reports a left-to-right layout, so column order stays the same
 * under right-to-left locales. The constructors only forward their arguments to GridLayoutManager.
 */
package com.galveno.notisave.presentation.lock.pin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class LTRGridLayoutManager extends GridLayoutManager {
    public LTRGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
    public LTRGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
    public LTRGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    // Always lay out left-to-right, regardless of the locale's direction
    @Override
    protected boolean isLayoutRTL() {
        // Only the direction check is overridden; span sizing, measuring and scrolling stay with
        // GridLayoutManager.
        return false;
    }
}
