/*
 * Builds the quick-launch card on the main screen. On a tablet with the adblock resource flag set,
 * the card is removed from the layout and nothing else is set up. Otherwise `initialize` narrows
 * the card, wires the edit button to open the target editor for a result, and starts a worker
 * thread that asks `QuickLaunchProvider` for targets. The provider reports through `callback`,
 * which moves to the UI thread and refills the grid with at most rows × columns tiles.
 */
package com.selvolio.android.util.main_activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.quick_launch.EditQuickLaunchTargetsActivity
import com.selvolio.android.util.QuickLaunchProvider
import com.selvolio.android.view.GridableLinearLayout
import com.selvolio.android.view.QuickLaunchTarget

class QuickLaunchCard(val activity: AbstractMainActivity) : BottomCard {

    private val contentView: View by lazy { activity.findViewById<View>(android.R.id.content)!! }
    private val quickLaunchCardView: View by lazy { activity.findViewById<View>(R.id.quick_launch_card_view)!! }
    private val allTargetsContainer: View by lazy { activity.findViewById<View>(R.id.all_targets_container)!! }
    private val editButton: View by lazy { activity.findViewById<View>(R.id.edit_button)!! }
    private val targetGrid: GridableLinearLayout by lazy { activity.findViewById<GridableLinearLayout>(R.id.quick_launch_grid)!! }

    override fun initialize() {
        // In this case the method returns early, so the edit listener and the background load are
        // never set up and `callback` never fires.
        if (VpnApplication.getResourceProvider(activity).isAdblock
            && activity.resources.getBoolean(R.bool.core_is_tablet)
        ) {
            // The cast requires the card's parent to be a `LinearLayout`; any other parent throws
            // a ClassCastException.
            val parent = quickLaunchCardView.parent as LinearLayout
            parent.removeView(quickLaunchCardView)
            return
        }
        // `getDimension` returns pixels as a float, and `toInt` truncates it. For example, a
        // content width of 1080 and a subtraction of 48.0 give a card width of 1032.
        val subtraction = activity.resources.getDimension(R.dimen.core_card_width_subtraction)

        // A zero subtraction leaves the width declared in the layout untouched.
        if (subtraction != 0f) {
            quickLaunchCardView.layoutParams.width = contentView.width - subtraction.toInt()
            quickLaunchCardView.invalidate()
            quickLaunchCardView.requestLayout()
        }

        editButton.setOnClickListener {
            // The flag is raised on the activity before the editor starts, and the editor's result
            // returns under `EDIT_QUICK_LAUNCH_RESULT`.
            activity.isReturningFromEditingQuickLaunch = true
            val intent = Intent(activity, EditQuickLaunchTargetsActivity::class.java)
            activity.startActivityForResult(intent, AbstractMainActivity.EDIT_QUICK_LAUNCH_RESULT)
        }

        // The target lookup runs off the main thread, so its results can arrive on this worker
        // thread. That is why `onReady` hops back with `runOnUiThread`.
        Thread {
            val provider = QuickLaunchProvider(activity, callback)
            provider.findQuickLaunchTargets()
        }.start()
    }

    internal val callback: QuickLaunchProvider.ReadyCallback = object : QuickLaunchProvider.ReadyCallback {
        override fun onReady(targets: List<QuickLaunch>) {
            activity.runOnUiThread {
                allTargetsContainer.visibility = View.VISIBLE
                // Clearing the grid first keeps a repeated `onReady` from stacking duplicate
                // tiles.
                targetGrid.removeAllViews()
                // A view is built for every target, but only the first rows × columns are added.
                // With 2 rows and 4 columns, a ninth target is dropped, and three targets leave
                // the grid partly empty.
                targets
                    .map { QuickLaunchTarget(activity, it) }
                    .take(
                        activity.resources.getInteger(R.integer.core_quick_launch_rows)
                                * activity.resources.getInteger(R.integer.core_column_count)
                    )
                    .forEach { targetGrid.addView(it) }
            }
        }

        // Failures are only printed, and the grid and container stay as they were.
        override fun onError(e: Exception) {
            e.printStackTrace()
         }
    }
}
