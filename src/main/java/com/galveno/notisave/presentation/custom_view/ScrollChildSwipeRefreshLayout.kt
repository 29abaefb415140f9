/*
 * SwipeRefreshLayout that lets a chosen view, scrollUpChild, decide whether pull-to-refresh may
 * start, and uses the default check when none is set.
 */
package com.galveno.notisave.presentation.custom_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class ScrollChildSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    var scrollUpChild: View? = null

    override fun canChildScrollUp(): Boolean {
        val s = scrollUpChild
        return if (s != null) {
            // Direction -1 means upward, so this is true until the child reaches its top, and
            // refresh stays blocked until then.
            s.canScrollVertically(-1)
        } else super.canChildScrollUp()
    }

}
