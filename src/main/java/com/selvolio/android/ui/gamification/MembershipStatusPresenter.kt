/*
 * Fills the membership status screen from a GamificationHelper built on the activity, and opens
 * the tier description screen. displayLevelInformation works out the time left to the next tier on
 * a new background thread, then posts every view update back to the UI thread; the activity calls
 * it from both onCreate and onStart, so it may run twice on first launch. Views are looked up
 * through the activity's findViewById override, which throws when an id is absent, so every id
 * used here must be in that layout. Tiers are matched by their literal lowercase names.
 */
package com.selvolio.android.ui.gamification

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.selvolio.android.R
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.formatter.TimeConnectedFormatter
import com.selvolio.android.util.gamification.GamificationHelper

/**
 * Presenter for the gamified status.
 */
class MembershipStatusPresenter(private val activity: MembershipStatusActivity) {

    private val gamification = GamificationHelper(activity)

    /**
     * Displays the member's current gamification tier, the progress towards the next tier,
     * the performance characteristics of the tier, and the user's VPN usage time and streaks.
     */
    fun displayLevelInformation() {
        // Only getTimeRemaining runs off the main thread; the helper's other values are read
        // later, inside runOnUiThread.
        Thread {
            var timeRemaining = getTimeRemaining()
            activity.runOnUiThread {
                // The top tier shows a full bar and the max-level text, and leaves the current and
                // next tier labels untouched; a null current tier falls through to the else
                // branch.
                if (gamification.currentTier?.name == "diamond") {
                    activity.findViewById<TextView>(R.id.timeRemainingDescription).setText(R.string.core_max_level)
                    activity.findViewById<ProgressBar>(R.id.gamificationProgress).apply {
                        max = 100
                        progress = 100
                    }
                } else {

                    // The header is built from timeRemaining, which is 0 when there is no next
                    // tier.
                    activity.findViewById<TextView>(R.id.timeRemainingDescription).text =
                        TimeConnectedFormatter.membershipStatusHeader(activity, timeRemaining)

                    activity.findViewById<ProgressBar>(R.id.gamificationProgress).apply {
                        max = 100
                        // tierProgress is taken as a percentage because max is fixed at 100.
                        progress = gamification.tierProgress
                    }

                    // capitalize turns "silver" into "Silver"; a null tier gives null text, which
                    // leaves the label empty.
                    activity.findViewById<TextView>(R.id.currentTier).text = gamification.currentTier?.name?.capitalize()
                    activity.findViewById<TextView>(R.id.nextTier).text = gamification.nextTier?.name?.capitalize()
                }
                // The total-usage and streak rows are filled for every tier, diamond included.
                activity.findViewById<TextView>(R.id.totalTimeOnVpn).text =
                    TimeConnectedFormatter.exactTimeDescription(activity, gamification.totalVpnUsageTime)

                activity.findViewById<TextView>(R.id.currentStreak).text =
                    TimeConnectedFormatter.exactTimeDescription(activity, gamification.currentStreak)

                activity.findViewById<TextView>(R.id.longestStreak).text =
                    TimeConnectedFormatter.exactTimeDescription(activity, gamification.longestStreak)

                // populateFeatures also writes to views, so it is called here on the UI thread.
                populateFeatures()
            }
        }.start()
    }

    /**
     * Navigates to the tier description page.
     */
    fun viewBenefits() {
        // No EXTRA_ARG_LEVEL is put on the intent, so no tier name is passed to the description
        // screen.
        val intent = Intent(activity, TierDescriptionActivity::class.java)
        activity.startActivity(intent)
    }

    private fun getTimeRemaining(): Long {
        // Threshold minus usage so far: with nextTier.days = 30 and usage equal to 10 days, the
        // result is 20 × ONE_DAY. It is 0 when there is no next tier.
        return gamification.nextTier?.let { nextTier ->
            nextTier.days * TimeUtils.ONE_DAY - gamification.totalVpnUsageTime
        } ?: 0L
    }

    private fun populateFeatures() {
        // A null current tier returns before any view changes.
        val name = gamification.currentTier?.name ?: return
        // Each tier sets its own speed text. The region row shows from silver up, monitoring from
        // gold up and VIP from platinum up, so diamond shows the same rows as platinum. A name
        // outside these five leaves every view as it was.
        when (name) {
            "bronze" -> {
                activity.findViewById<TextView>(R.id.speed).setText(R.string.core_game_speed_bronze)
                activity.findViewById<LinearLayout>(R.id.regionFeature).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.monitoringFeature).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.vipFeature).visibility = View.GONE
            }
            "silver" -> {
                activity.findViewById<TextView>(R.id.speed).setText(R.string.core_game_speed_silver)
                activity.findViewById<LinearLayout>(R.id.regionFeature).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.monitoringFeature).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.vipFeature).visibility = View.GONE
            }
            "gold" -> {
                activity.findViewById<TextView>(R.id.speed).setText(R.string.core_game_speed_gold)
                activity.findViewById<LinearLayout>(R.id.regionFeature).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.monitoringFeature).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.vipFeature).visibility = View.GONE
            }
            "platinum" -> {
                activity.findViewById<TextView>(R.id.speed).setText(R.string.core_game_speed_platinum)
                activity.findViewById<LinearLayout>(R.id.regionFeature).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.monitoringFeature).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.vipFeature).visibility = View.VISIBLE
            }
            "diamond" -> {
                activity.findViewById<TextView>(R.id.speed).setText(R.string.core_game_speed_diamond)
                activity.findViewById<LinearLayout>(R.id.regionFeature).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.monitoringFeature).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.vipFeature).visibility = View.VISIBLE
            }
        }
    }
}
