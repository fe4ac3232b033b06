/*
 * Forwards ItemTouchHelper drag events to a DraggableItemAdapter. When a drag starts, the adapter
 * gets onPickUpItem. Each time the item crosses another, it gets onMove with the two adapter
 * positions. On release, it gets onDropItem.
 */
package com.selvolio.android.util.drag_drop

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Long-press drag in any direction, no swipe: hands the pick-up, each move and the drop to the
 * adapter.
 */
class DraggableTouchHelper(private val adapter: DraggableItemAdapter) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        // A swipe-flag value of 0 turns swiping off, so onSwiped is never reached and stays empty.
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        adapter.onMove(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper the move was made, so the target's position becomes
        // the dragged item's new one.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // When a drag ends, this also fires with a null holder and ACTION_STATE_IDLE. The drop is
        // reported from clearView instead.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            adapter.onPickUpItem(viewHolder)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        adapter.onDropItem(viewHolder)
    }
}
