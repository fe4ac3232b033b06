/*
 * Provides a grid screen for reordering and adding quick launch targets. queryTargets runs
 * QuickLaunchProvider on a new thread, and its callback hops to the UI thread to fill the adapter
 * and possibly show a one-time tooltip. The FAB opens AddQuickLaunchTargetDialog, and an OK result
 * starts the query again. Long-press dragging goes through ItemTouchHelper to the adapter. The
 * done menu item hands the ranks to editHandler before finishing.
 */
package com.selvolio.android.ui.quick_launch

import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.adapter.EditQuickLaunchAdapter
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.ui.ResultableActivity
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.RecentsStyleUtils
import com.selvolio.android.util.QuickLaunchProvider
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.drag_drop.DraggableTouchHelper
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.quick_launch.EditTargetsHandler
import com.selvolio.android.util.dpToPx
import com.selvolio.android.view.MaterialTooltip
import com.google.android.material.floatingactionbutton.FloatingActionButton

class EditQuickLaunchTargetsActivity : ResultableActivity() {
    /**
     * This is captured when the activity is constructed; hideTooltip uses it to ignore scroll
     * events in the first second.
     */
    private val activityStartTime = System.currentTimeMillis()
    private var tooltip: MaterialTooltip? = null

    internal val editHandler by lazy { EditTargetsHandler(this) }
    val fab by lazy { findViewById<FloatingActionButton>(R.id.fab) }
    /**
     * The adapter starts empty and is filled by providerCallback each time a query finishes.
     */
    val adapter by lazy { EditQuickLaunchAdapter(this, emptyList()) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }

    // android-all marks Activity.findViewById @Nullable; this screen's layout holds every view.
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsHelper.editedQuickLaunchLocations(this)
        setUpWindow()
        setContentView(R.layout.core_activity_edit_quick_launch)
        // The column count comes from resources, and showTooltip reuses the same value to place
        // the tooltip over the first column.
        recyclerView.layoutManager = GridLayoutManager(
            this,
            resources.getInteger(R.integer.core_column_count)
        )
        recyclerView.adapter = adapter
        // Any scroll dismisses the tooltip, subject to the start-up guard in hideTooltip.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                hideTooltip()
            }
        })
        fab.setOnClickListener {
            startActivityForResult(
                Intent(this, AddQuickLaunchTargetDialog::class.java),
                REQUEST_ADD_TARGET
            )
        }
        prepareDrag()
        queryTargets()
    }

    /**
     * Only a successful add triggers a reload; a cancelled dialog leaves the grid unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_ADD_TARGET && resultCode == RESULT_OK) {
            queryTargets() // something has changed
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.core_activity_edit_quick_launch, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.done) {
            // The current order is passed to editHandler before the activity closes.
            editHandler.updateQuickLaunchRanks()
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setUpWindow() {
        val color = VpnApplication.getResourceProvider(this).vpnUiColors.vpnOn
        // The action bar uses the VPN-on colour, and the status bar uses a darker shade of it.
        // Setting statusBarColor needs Lollipop or later, hence the version check.
        val statusColor = ColorUtils.darkenPrimaryColor(color)
        supportActionBar?.setTitle(R.string.core_edit_quick_launch_apps)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = statusColor
            RecentsStyleUtils.updateColor(this, statusColor)
        }
    }

    private fun prepareDrag() {
        // DraggableTouchHelper wraps the adapter as the ItemTouchHelper callback, so drag moves
        // are reported to the adapter.
        val dragCallback = DraggableTouchHelper(adapter)
        val touchHelper = ItemTouchHelper(dragCallback)
        touchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * onReady may be called on the worker thread started by queryTargets, so all UI work is posted
     * with runOnUiThread. On error, the failure is only logged and the grid keeps its previous
     * contents.
     */
    private val providerCallback = object : QuickLaunchProvider.ReadyCallback {
        override fun onReady(targets: List<QuickLaunch>) = runOnUiThread {
            adapter.targets = targets
            adapter.notifyDataSetChanged()
            showTooltip()
        }

        override fun onError(e: Exception) {
            Log.e("EditQuickLaunch", "error loading quick launch targets", e)
        }
    }

    internal fun queryTargets() {
        // Each call creates a fresh provider on a new thread, so repeated adds each start a
        // separate query.
        Thread(Runnable { QuickLaunchProvider(this, providerCallback).findQuickLaunchTargets() }).start()
    }

    internal fun showTooltip() {
        // The flag is written before the tooltip is shown, so it appears at most once across
        // launches.
        if (!Config.getInstance(this).shownQuickLaunchTooltip) {
            Config.getInstance(this).write(this, "shown_quick_launch_tooltip", true)
            // This is the horizontal centre of the first column; for example, a 1080 px wide
            // screen with 3 columns gives 1080 / 3 / 2 = 180. The tooltip is then shifted 20 dp
            // left of that point.
            val hintPosition = Resources.getSystem().displayMetrics.widthPixels /
                    resources.getInteger(R.integer.core_column_count) / 2
            tooltip = MaterialTooltip(
                findViewById(android.R.id.content), (MaterialTooltip.Options())
                    .setTailPosition(MaterialTooltip.TailPosition.LEFT)
                    .setText(getString(R.string.core_long_press_to_reorder))
                    .setWidth(300.dpToPx(this))
                    .setPosition(hintPosition - 20.dpToPx(this), 36.dpToPx(this)) as MaterialTooltip.Options
            )
            tooltip!!.show()
        }
    }

    internal fun hideTooltip() {
        // Calls within TimeUtils.ONE_SECOND of creation do nothing, so scroll events fired while
        // the grid is first laid out do not dismiss the tooltip immediately.
        if (System.currentTimeMillis() - activityStartTime > TimeUtils.ONE_SECOND) {
            tooltip?.hide()
        }
    }

    /**
     * Starting at -1 makes the first debounceDeleteDialog call always pass.
     */
    private var lastShownTime: Long = -1

    /**
     * Returns true at most once per TimeUtils.ONE_SECOND. A rejected call does not move
     * lastShownTime, so the window is counted from the last accepted call. For example, calls at
     * 0, 0.5 and 1.2 of that interval return true, false and true.
     */
    internal fun debounceDeleteDialog(): Boolean {
        return if (System.currentTimeMillis() - lastShownTime > TimeUtils.ONE_SECOND) {
            lastShownTime = System.currentTimeMillis()
            true
        } else {
            false
        }
    }

    companion object {
        /**
         * This request code is matched in onActivityResult to recognise the add-target dialog's
         * result.
         */
        private const val REQUEST_ADD_TARGET = 0
    }
}
