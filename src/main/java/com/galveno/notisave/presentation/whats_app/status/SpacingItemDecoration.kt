package com.galveno.notisave.presentation.whats_app.status

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of `spacing` px between the items of a grid of spanCount columns (and at its edges with
 * includeEdge); under a plain list manager the items form one column.
 */
class SpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val columns = if (parent.layoutManager is GridLayoutManager) spanCount else 1
        val column = position % columns
        if (includeEdge) {
            outRect.left = spacing - column * spacing / columns
            outRect.right = (column + 1) * spacing / columns
            if (position < columns) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / columns
            outRect.right = spacing - (column + 1) * spacing / columns
            if (position >= columns) outRect.top = spacing
        }
    }
}
