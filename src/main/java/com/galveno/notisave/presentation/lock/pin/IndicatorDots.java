/*
 * Shows PIN progress as a horizontal row of round dots. setPinLength rebuilds one child view per
 * digit. updateDot repaints every child as filled or hollow from the count of entered digits. The
 * indicator type only decides whether the unfilled dots stay visible.
 */
package com.galveno.notisave.presentation.lock.pin;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A row of dots, one per PIN digit; entered digits are filled. */
public class IndicatorDots extends LinearLayout {
    private int pinLength = 4;
    private int indicatorType;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** 0 draws every dot, any other type only the entered ones. */
    public void setIndicatorType(int type) {
        indicatorType = type;
        // Rebuilds the dots so the new type applies at once, which also resets them to none
        // entered.
        setPinLength(pinLength);
    }

    void setPinLength(int length) {
        pinLength = length;
        removeAllViews();
        // 14dp in pixels, for example 42 at density 3. The margins add half of that on each side.
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < length; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        updateDot(0);
    }

    public void updateDot(int length) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(2, 0xFF1E88E5);
            // Entered positions get a solid fill; the rest get a transparent fill with the same
            // stroke.
            shape.setColor(i < length ? 0xFF1E88E5 : 0x00000000);
            getChildAt(i).setBackground(shape);
            getChildAt(i).setVisibility(indicatorType == 0 || i < length ? VISIBLE : GONE);
        }
    }
}
