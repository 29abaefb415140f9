/*
 * Slides an attached view down and back up as a sibling inside a CoordinatorLayout scrolls
 * vertically. onStartNestedScroll accepts only vertical scrolls, and onNestedPreScroll then moves
 * the view's translationY by each scroll delta.
 */
package com.galveno.notisave.presentation.lv0.notice.helper

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

import kotlin.math.max
import kotlin.math.min

class BottomNavigationBehavior<V : View>(context: Context, attrs: AttributeSet) :
    CoordinatorLayout.Behavior<V>(context, attrs) {
    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // The shown code writes nothing into consumed, so the scrolling view still gets the full
        // dy. For example, with height 56 and translationY 50, dy 10 gives min(56, 60) = 56, and a
        // later dy of -70 gives max(0, -20) = 0.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        // Slide the view by the scroll delta, kept between fully shown and fully hidden
        child.translationY =
            max(0f, min(child.height.toFloat(), child.translationY + dy))
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Accepts only when axes is exactly the vertical flag, so a scroll that reports both axes
        // compares unequal and is ignored.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }
}
