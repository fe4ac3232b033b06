/*
 * Contract for an adapter told when a list item is picked up, moved between positions, or dropped.
 */
package com.selvolio.android.util.drag_drop

import androidx.recyclerview.widget.RecyclerView

@SuppressWarnings("unused")
interface DraggableItemAdapter {
    fun onMove(fromPosition: Int, toPosition: Int)
    fun onPickUpItem(viewHolder: RecyclerView.ViewHolder)
    fun onDropItem(viewHolder: RecyclerView.ViewHolder)
}
