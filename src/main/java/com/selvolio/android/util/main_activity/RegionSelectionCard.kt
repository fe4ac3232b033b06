/*
 * Builds the region-picker card. `initialize` sizes the card, hides the region list, gates the
 * speed-test button on accumulated VPN usage, and loads regions on a worker thread.
 * `RegionProvider` reports to `onRegionReady`, which reads the configured gateway name and then
 * runs `handleRegionResponse` on the UI thread. That method adds one alphabetically sorted view
 * per region, marks the current one, and reveals the list.
 */
package com.selvolio.android.util.main_activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.Region
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.SpeedTestActivity
import com.selvolio.android.ui.gamification.TierDescriptionActivity
import com.selvolio.android.util.RegionProvider
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.view.GridRegionView

class RegionSelectionCard(val activity: AbstractMainActivity) : BottomCard {

    private val contentView: View by lazy { activity.findViewById<View>(android.R.id.content)!! }
    private val speedTestButton: View by lazy { activity.findViewById<View>(R.id.speed_test)!! }
    private val regionCardView: View by lazy { activity.findViewById<View>(R.id.region_card_view)!! }
    internal val allRegionsContainer: View by lazy { activity.findViewById<View>(R.id.all_regions_container)!! }
    internal val availableRegionHolder: LinearLayout by lazy { activity.findViewById<LinearLayout>(R.id.region_holder)!! }

    /**
     * The gateway name is read on whichever thread delivers the callback. Only the view work is
     * posted to the UI thread.
     */
    private val onRegionReady = object : RegionProvider.ReadyCallback {
        override fun onReady(regions: List<Region>) {
            val selectedRegionName = Config.getInstance(activity).gatewayName

            activity.runOnUiThread {
                handleRegionResponse(selectedRegionName, regions)
            }
        }

        override fun onError(e: Exception) {
            e.printStackTrace()
        }

    }

    override fun initialize() {
        val isAdblock = VpnApplication.getResourceProvider(activity).isAdblock
        // The adblock flag selects a separate width-subtraction dimension. Otherwise both
        // configurations size the card the same way.
        val subtractionDimenId = when {
            isAdblock -> R.dimen.core_card_width_subtraction_adblock
            else -> R.dimen.core_card_width_subtraction
        }

        val subtraction = activity.resources.getDimension(subtractionDimenId)

        // A zero subtraction keeps the layout's own width. Otherwise the width is the content
        // width minus the truncated pixel value.
        if (subtraction != 0f) {
            regionCardView.layoutParams.width = contentView.width - subtraction.toInt()
            regionCardView.invalidate()
            regionCardView.requestLayout()
        }

        // `INVISIBLE` reserves the list's space while it is hidden, and `handleRegionResponse`
        // sets it back to visible.
        allRegionsContainer.visibility = View.INVISIBLE

        speedTestButton.setOnClickListener {
            val gamificationHelper = GamificationHelper(activity)
            val duration = gamificationHelper.totalVpnUsageTime
            // The comparison is strict, so a usage time exactly equal to `ONE_DAY` still counts as
            // locked.
            val isUnlocked = duration > TimeUtils.ONE_DAY

            if (isUnlocked) {
                activity.startActivity(Intent(activity, SpeedTestActivity::class.java))
            } else {
                // When locked, the user gets a toast and then the tier description screen, opened
                // with the level "silver".
                Toast.makeText(activity, R.string.core_unlocked_with_silver, Toast.LENGTH_LONG).show()
                val intent = Intent(activity, TierDescriptionActivity::class.java)
                intent.putExtra(TierDescriptionActivity.EXTRA_ARG_LEVEL, "silver")
                activity.startActivity(intent)
            }
        }

        Thread {
            val regionProvider = RegionProvider.create(activity, onRegionReady)
            // `shouldForceRequery(false)` is applied before `findRegions`. The chained call hands
            // back the object whose `findRegions` starts the lookup.
            regionProvider.shouldForceRequery(false).findRegions()
        }.start()
    }

    /**
     * This method touches views, so it must run on the UI thread; `onRegionReady` posts it there.
     */
    internal fun handleRegionResponse(
        currentlySelectedRegionName: String,
        regions: List<Region>
    ) {
        // Sorting is by name, so "Berlin" and then "Amsterdam" come out as Amsterdam, Berlin.
        val sortedRegions = regions.sortedBy { it.name }
        val allRegionViews = sortedRegions.map { GridRegionView(activity, it) }

        allRegionViews.forEach {
            // The match is exact string equality. No match leaves every view unmarked, and
            // duplicate names would all be marked.
            if (it.region.name == currentlySelectedRegionName) {
                it.markAsCurrent()
            }
        }

        // Views are appended after any children the holder already has.
        allRegionViews.forEach {
            availableRegionHolder.addView(it)
        }

        // The list is revealed only once every region view is in place.
        allRegionsContainer.visibility = View.VISIBLE
    }
}
