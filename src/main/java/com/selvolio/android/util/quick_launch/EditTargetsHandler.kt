/*
 * Handles drag events for the Quick Launch target editor: picking an item up records its position
 * and hides the tooltip and floating button, and dropping it back where it started asks to delete
 * that target. Ranks are rewritten from list order and saved on a background thread, and a
 * confirmed delete also runs off the main thread before the activity requeries its targets.
 */
package com.selvolio.android.util.quick_launch

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.ui.quick_launch.EditQuickLaunchTargetsActivity
import com.selvolio.android.util.drag_drop.DraggableItemAdapter
import com.selvolio.android.util.logging.AnalyticsHelper

/**
 * Handler for the Edit Targets adapter.
 */
internal class EditTargetsHandler(private val activity: EditQuickLaunchTargetsActivity) : DraggableItemAdapter {
    /**
     * Position of the dragged item, or -1 when no drag is under way; onDropItem compares against
     * it and then resets it.
     */
    internal var pickupPosition = -1

    override fun onPickUpItem(viewHolder: RecyclerView.ViewHolder) {
        pickupPosition = viewHolder.adapterPosition
        activity.hideTooltip()
        activity.fab.hide()
    }

    override fun onDropItem(viewHolder: RecyclerView.ViewHolder) {
        // An item picked up at 2 and dropped at 2 is taken as a delete request; a move elsewhere
        // skips it.
        if (pickupPosition == viewHolder.position) {
            deleteTarget(pickupPosition)
        }

        activity.fab.show()
        pickupPosition = -1
    }

    override fun onMove(fromPosition: Int, toPosition: Int) { /* Unused */ }

    /**
     * Sets each Quick Launch target's rank to its position in the list and saves them.
     */
    internal fun updateQuickLaunchRanks() {
        val targets = activity.adapter.targets
        // A list of three targets gets ranks 0, 1 and 2.
        targets.indices.forEach { targets[it].rank = it }

        Thread {
            VpnDatabase.getInstance(activity).quickLaunchDao().update(targets)
        }.start()
    }

    /**
     * Deletes the specified Quick Launch Target after the user confirms.
     *
     * @param position Where the item exists in the [EditQuickLaunchTargetsActivity.adapter].
     */
    internal fun deleteTarget(position: Int) {
        // No dialog opens when the activity's debounce check returns false.
        if (!activity.debounceDeleteDialog()) {
            return
        }

        AlertDialog.Builder(activity)
            .setMessage(R.string.core_delete_target)
            .setPositiveButton(R.string.core_delete, { _,_ ->
                Thread(Runnable {
                    // The target is looked up by position when Delete is pressed, and queryTargets
                    // runs after the delete so the reloaded list leaves it out.
                    AnalyticsHelper.deletedQuickLaunchTarget(activity, activity.adapter.targets[position].packageName)
                    VpnDatabase.getInstance(activity).quickLaunchDao().delete(activity.adapter.targets[position])
                    activity.queryTargets()
                }).start()
            })
            .setNegativeButton(R.string.core_cancel, { _, _ -> /* no-op */ })
            .show()
    }

}
