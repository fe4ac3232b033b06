/*
 * Backs a drag-and-drop grid for editing quick launch targets. Each cell shows an icon and name, a
 * tap asks the activity's editHandler to delete that position, and moves reorder the list and are
 * forwarded to the same handler. Items beyond what fits in the main screen's rows are drawn at
 * quarter opacity. Because onMove swaps in place, targets must be a mutable list at runtime, or
 * Collections.swap throws UnsupportedOperationException.
 */
package com.selvolio.android.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selvolio.android.R
import com.selvolio.android.adapter.view_holder.QuickLaunchViewHolder
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.ui.quick_launch.EditQuickLaunchTargetsActivity
import com.selvolio.android.util.loadWithGlide
import com.selvolio.android.util.dpToPx
import com.selvolio.android.util.drag_drop.DraggableItemAdapter

import java.util.Collections

class EditQuickLaunchAdapter(private val activity: EditQuickLaunchTargetsActivity,
                             var targets: List<QuickLaunch> )
    : RecyclerView.Adapter<QuickLaunchViewHolder>(), DraggableItemAdapter {

    private val fiveDp: Int by lazy { 5.dpToPx(activity) }

    private val itemsPerRow: Int by lazy { activity.resources.getInteger(R.integer.core_column_count) }
    /**
     * Columns times configured rows; for example, 4 columns and 2 rows give 8, so positions 0 to 7
     * are drawn at full opacity.
     */
    private val itemsDisplayed: Int by lazy {
        itemsPerRow * activity.resources.getInteger(R.integer.core_quick_launch_rows)
    }

    /**
     * True only for the first row; with 4 columns, positions 0 to 3.
     */
    internal fun isTopRow(position: Int): Boolean {
        return position < itemsPerRow
    }

    internal fun isDisplayedInMainUi(position: Int): Boolean {
        return position < itemsDisplayed
    }

    override fun getItemCount() = targets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickLaunchViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.core_item_grid_quick_launch, parent, false)

        return QuickLaunchViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuickLaunchViewHolder, position: Int) {
        val target = targets[position]

        holder.icon.loadWithGlide(target.iconUri)

        holder.name.text = target.name

        if (isDisplayedInMainUi(position)) {
            holder.itemView.alpha = 1f
        } else {
            holder.itemView.alpha = 0.25f
        }

        holder.itemView.setPadding(0, fiveDp, 0, fiveDp)

        holder.itemView.setOnClickListener { activity.editHandler.deleteTarget(position) }
    }

    /**
     * Shifts the item by adjacent swaps so every item in between moves one place; from 1 to 3 on
     * A,B,C,D swaps (1,2) then (2,3), giving A,C,D,B. Equal positions swap nothing but still
     * notify and forward.
     */
    override fun onMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(targets, i, i + 1)
            }
        } else if (fromPosition > toPosition) {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(targets, i, i - 1)
            }
        }

        // The list is reordered before notifying so the animated move matches the data, and the
        // handler is told last.
        notifyItemMoved(fromPosition, toPosition)

        activity.editHandler.onMove(fromPosition, toPosition)
    }

    override fun onPickUpItem(viewHolder: RecyclerView.ViewHolder) {
        // Reverse the semi-transparent state when an item is picked up.
        viewHolder.itemView.alpha = 1f
        activity.editHandler.onPickUpItem(viewHolder)
    }

    /**
     * A full refresh is needed after a drop because alpha and the delete click positions were
     * bound for the old order.
     */
    override fun onDropItem(viewHolder: RecyclerView.ViewHolder) {
        // Reset the item views.
        notifyDataSetChanged()
        activity.editHandler.onDropItem(viewHolder)
    }
}
