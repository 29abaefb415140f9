package util

import androidx.recyclerview.widget.RecyclerView

object RecyclerViews {
    /** True when the list cannot scroll further up. */
    fun isTop(recyclerView: RecyclerView): Boolean = !recyclerView.canScrollVertically(-1)
}
