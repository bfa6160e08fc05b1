/*
 * ItemTouchHelper asks getMovementFlags for the allowed moves and calls onMove while an item is
 * dragged over another. Each such step is passed to SortAdapter.onItemMove.
 */
package com.pelvavo.ishow.ui.shot.cut.sort.helper

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.ishow.ui.shot.cut.sort.SortAdapter

/**
 * Lets the sort grid items be dragged in every direction; swiping is off.
 */
class SimpleItemTouchHelperCallback(private val adapter: SortAdapter?) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter?.onItemMove(source.adapterPosition, target.adapterPosition)
        // True is returned even with a null adapter, in which case nothing moves.
        return true
    }

    /**
     * Not reached, since no swipe direction is enabled.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
