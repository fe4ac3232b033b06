/*
 * Shows the description screen for one loyalty tier, chosen either by the launching intent or by
 * the user's current tier. loadCurrentTier reads the current tier on a worker thread, then
 * switches to the UI thread to pick the tier name and pass it to displayTierInfo. displayTierInfo
 * fills the view tree for one of five fixed tier names: the highlighted indicator, the feature
 * rows, the unlock text and a speed label. For every tier except bronze, it reads the current tier
 * again to decide whether to say "already unlocked" or show how to unlock.
 */
package com.selvolio.android.ui.gamification

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.selvolio.android.R
import com.selvolio.android.util.gamification.GamificationHelper

/**
 * Holds only the activity; every view is looked up with findViewById on each call, so the
 * activity's layout must be inflated before either method runs.
 */
class TierDescriptionPresenter(
    private val activity: TierDescriptionActivity
) {
    /**
     * Its currentTier is read on the worker thread in loadCurrentTier and again on the UI thread
     * inside displayTierInfo.
     */
    private val gamification = GamificationHelper(activity)

    /**
     * Each call starts a fresh Thread; the result reaches the views only through runOnUiThread,
     * since views may be touched only on the main thread.
     */
    fun loadCurrentTier() {
        Thread {
            // May be null; the fallback below covers that case.
            val currentTier = gamification.currentTier

            activity.runOnUiThread {
                // Determine which tier to display (tier requested in the intent takes precedence over current tier)
                val tierToDisplay = if (activity.intent.hasExtra(TierDescriptionActivity.EXTRA_ARG_LEVEL)) {
                    // An intent extra wins over the stored tier and is passed on unchecked, so it
                    // must be one of the five lowercase names to change anything on screen.
                    activity.intent.getStringExtra(TierDescriptionActivity.EXTRA_ARG_LEVEL)!!
                } else {
                    // With no extra and a null current tier, the screen shows "bronze".
                    currentTier?.name ?: "bronze"
                }

                // A name that matches no branch of displayTierInfo leaves every view as the layout
                // or an earlier call left it.
                displayTierInfo(tierToDisplay)
            }
        }.start()
    }

    /**
     * The lint suppression covers the literal speed strings assigned to speedDescription in each
     * branch.
     */
    @SuppressLint("SetTextI18n")
    fun displayTierInfo(tier: String) {
        // Matching is exact and case-sensitive; for example, "Gold" or "GOLD" falls through with
        // no effect.
        when (tier) {
            "bronze" -> {
                // Exactly one indicator is made visible. The other four are set INVISIBLE, not
                // GONE, so they keep their space in the layout.
                activity.findViewById<View>(R.id.bronzeIndicator).visibility = View.VISIBLE
                listOf(
                    activity.findViewById<View>(R.id.silverIndicator),
                    activity.findViewById<View>(R.id.goldIndicator),
                    activity.findViewById<View>(R.id.platinumIndicator),
                    activity.findViewById<View>(R.id.diamondIndicator)
                ).forEach { it.visibility = View.INVISIBLE }

                // Hide feature flags
                activity.findViewById<LinearLayout>(R.id.featureRegion).visibility = View.GONE
                // Bronze shows none of the three feature rows.
                activity.findViewById<LinearLayout>(R.id.featureMonitor).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.featureVip).visibility = View.GONE

                // Update content
                activity.findViewById<TextView>(R.id.unlockTitle).setText(R.string.core_already_unlocked)
                // Bronze never consults the current tier and always reads as already unlocked.
                activity.findViewById<TextView>(R.id.unlockDescription).setText(R.string.core_already_unlocked_description)
                activity.findViewById<TextView>(R.id.speedTitle).setText(R.string.core_game_speed_bronze_title)
                // Each tier sets a fixed speed label: 3, 7, 21, 45 or 75 Mbps, from bronze to
                // diamond.
                activity.findViewById<TextView>(R.id.speedDescription).text = "3 Mbps"
            }
            "silver" -> {
                activity.findViewById<View>(R.id.silverIndicator).visibility = View.VISIBLE
                listOf(
                    activity.findViewById<View>(R.id.bronzeIndicator),
                    activity.findViewById<View>(R.id.goldIndicator),
                    activity.findViewById<View>(R.id.platinumIndicator),
                    activity.findViewById<View>(R.id.diamondIndicator)
                ).forEach { it.visibility = View.INVISIBLE }

                // Show region flag
                activity.findViewById<LinearLayout>(R.id.featureRegion).visibility = View.VISIBLE
                // Feature rows add up by tier: silver shows region, gold adds monitor, and
                // platinum and diamond add VIP.
                activity.findViewById<LinearLayout>(R.id.featureMonitor).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.featureVip).visibility = View.GONE

                // Update content
                val currentTier = gamification.currentTier
                // The tier counts as unlocked when the current tier is this one or any higher one.
                // For example, with current "gold" silver shows "already unlocked", while current
                // "bronze" or null shows the silver unlock hint. A null name is never in the list.
                if (currentTier?.name in listOf("silver", "gold", "platinum", "diamond")) {
                    activity.findViewById<TextView>(R.id.unlockTitle).setText(R.string.core_already_unlocked)
                    activity.findViewById<TextView>(R.id.unlockDescription).setText(R.string.core_already_unlocked_description)
                } else {
                    activity.findViewById<TextView>(R.id.unlockTitle).setText(R.string.core_how_to_unlock)
                    activity.findViewById<TextView>(R.id.unlockDescription).setText(R.string.core_game_unlock_silver)
                }

                activity.findViewById<TextView>(R.id.speedTitle).setText(R.string.core_game_speed_silver_title)
                activity.findViewById<TextView>(R.id.speedDescription).text = "7 Mbps"
            }
            "gold" -> {
                activity.findViewById<View>(R.id.goldIndicator).visibility = View.VISIBLE
                listOf(
                    activity.findViewById<View>(R.id.bronzeIndicator),
                    activity.findViewById<View>(R.id.silverIndicator),
                    activity.findViewById<View>(R.id.platinumIndicator),
                    activity.findViewById<View>(R.id.diamondIndicator)
                ).forEach { it.visibility = View.INVISIBLE }

                // Show region and monitor flags
                activity.findViewById<LinearLayout>(R.id.featureRegion).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.featureMonitor).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.featureVip).visibility = View.GONE

                // Update content
                val currentTier = gamification.currentTier
                // The same rule with one fewer name: current "silver" gets the gold unlock hint,
                // and current "diamond" gets "already unlocked".
                if (currentTier?.name in listOf("gold", "platinum", "diamond")) {
                    activity.findViewById<TextView>(R.id.unlockTitle).setText(R.string.core_already_unlocked)
                    activity.findViewById<TextView>(R.id.unlockDescription).setText(R.string.core_already_unlocked_description)
                } else {
                    activity.findViewById<TextView>(R.id.unlockTitle).setText(R.string.core_how_to_unlock)
                    activity.findViewById<TextView>(R.id.unlockDescription).setText(R.string.core_game_unlock_gold)
                }

                activity.findViewById<TextView>(R.id.speedTitle).setText(R.string.core_game_speed_gold_title)
                activity.findViewById<TextView>(R.id.speedDescription).text = "21 Mbps"
            }
            "platinum" -> {
                activity.findViewById<View>(R.id.platinumIndicator).visibility = View.VISIBLE
                listOf(
                    activity.findViewById<View>(R.id.bronzeIndicator),
                    activity.findViewById<View>(R.id.silverIndicator),
                    activity.findViewById<View>(R.id.goldIndicator),
                    activity.findViewById<View>(R.id.diamondIndicator)
                ).forEach { it.visibility = View.INVISIBLE }

                // Show all flags (region + monitor + VIP)
                activity.findViewById<LinearLayout>(R.id.featureRegion).visibility = View.VISIBLE
                // Platinum shows the same feature rows as diamond; only the indicator, unlock text
                // and speed set the two apart.
                activity.findViewById<LinearLayout>(R.id.featureMonitor).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.featureVip).visibility = View.VISIBLE

                // Update content
                val currentTier = gamification.currentTier
                // Only a current tier of platinum or diamond counts as unlocked here.
                if (currentTier?.name in listOf("platinum", "diamond")) {
                    activity.findViewById<TextView>(R.id.unlockTitle).setText(R.string.core_already_unlocked)
                    activity.findViewById<TextView>(R.id.unlockDescription).setText(R.string.core_already_unlocked_description)
                } else {
                    activity.findViewById<TextView>(R.id.unlockTitle).setText(R.string.core_how_to_unlock)
                    activity.findViewById<TextView>(R.id.unlockDescription).setText(R.string.core_game_unlock_platinum)
                }

                activity.findViewById<TextView>(R.id.speedTitle).setText(R.string.core_game_speed_platinum_title)
                activity.findViewById<TextView>(R.id.speedDescription).text = "45 Mbps"
            }
            "diamond" -> {
                activity.findViewById<View>(R.id.diamondIndicator).visibility = View.VISIBLE
                listOf(
                    activity.findViewById<View>(R.id.bronzeIndicator),
                    activity.findViewById<View>(R.id.silverIndicator),
                    activity.findViewById<View>(R.id.goldIndicator),
                    activity.findViewById<View>(R.id.platinumIndicator)
                ).forEach { it.visibility = View.INVISIBLE }

                // Show all flags
                activity.findViewById<LinearLayout>(R.id.featureRegion).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.featureMonitor).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.featureVip).visibility = View.VISIBLE

                // Update content
                val currentTier = gamification.currentTier
                // Diamond is the top name, so only an exact match counts as unlocked; every other
                // current tier, or null, shows the diamond unlock hint.
                if (currentTier?.name == "diamond") {
                    activity.findViewById<TextView>(R.id.unlockTitle).setText(R.string.core_already_unlocked)
                    activity.findViewById<TextView>(R.id.unlockDescription).setText(R.string.core_already_unlocked_description)
                } else {
                    activity.findViewById<TextView>(R.id.unlockTitle).setText(R.string.core_how_to_unlock)
                    activity.findViewById<TextView>(R.id.unlockDescription).setText(R.string.core_game_unlock_diamond)
                }

                // The title comes from a string resource, while the speed value beside it stays a
                // literal, like every branch above.
                activity.findViewById<TextView>(R.id.speedTitle).setText(R.string.core_game_speed_diamond_title)
                activity.findViewById<TextView>(R.id.speedDescription).text = "75 Mbps"
            }
        }
    }
}
