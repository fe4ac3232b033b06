/*
 * Tests the membership screens built on the statistics request: the status screen's tier, progress
 * and times, the fallback to a cached answer when the request fails, and the tier description
 * screen reached from the locked speed tab. Each test starts from a forgotten database with the
 * request's one-at-a-time guard cleared, since both outlive a single test in this process. used
 * seeds the usage figures the tiers are judged from. settle advances the main looper's clock until
 * the guard is released, so a second request is not turned away while the first is still marked
 * running.
 */
package com.selvolio.android.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.UserStatistics
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.host.waitFor
import com.selvolio.android.quick_launch.forgetDatabase
import com.selvolio.android.quick_launch.offMainThread
import com.selvolio.android.ui.gamification.MembershipStatusActivity
import com.selvolio.android.ui.gamification.TierDescriptionActivity
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.api.UserStatisticsApi
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MembershipScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access reaches the database instance in use after forgetDatabase.
     */
    private val tierDao get() = VpnDatabase.getInstance(app).gameTierDao()

    @Before
    fun fresh() {
        forgetDatabase()
        // A request of an earlier test in this process may still hold the one-at-a-time guard.
        UserStatisticsApi.isRunning = false
    }

    private fun used(days: Long) {
        // Total usage is the day count scaled by TimeUtils.ONE_DAY; the longest streak is fixed at
        // three days, which the status screen shows as "3 days".
        Config.getInstance(app).write(app, "total_vpn_usage_time", days * TimeUtils.ONE_DAY)
        Config.getInstance(app).write(app, "longest_gamification_streak", 3 * TimeUtils.ONE_DAY)
    }

    /** Runs the main looper's clock on until the statistics call has answered and released its guard. */
    private fun settle() {
        val end = System.currentTimeMillis() + 10_000
        while (UserStatisticsApi.isRunning) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Moving the clock half a second at a time lets a delayed reset of the guard run; the
            // short real sleep gives the request's own thread time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun theStatusScreenShowsTheTierProgressAndTimesOfTheStatusRoutesTiers() {
        used(10)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The main screen asks the status route, and its tiers are kept.
        waitFor { offMainThread { tierDao.list().size } > 0 }
        main.findViewById<View>(R.id.gamification_button)!!.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(MembershipStatusActivity::class.java.name, opened.component!!.className)

        val status = Robolectric.buildActivity(MembershipStatusActivity::class.java, opened).setup().get()
        val screen = status.window.decorView
        waitFor { screen.text(R.id.currentTier).isNotEmpty() }
        assertEquals("Silver", screen.text(R.id.currentTier))
        assertEquals("Gold", screen.text(R.id.nextTier))
        // 3 / 23 is about 0.13, so the bar reads 13 out of 100.
        assertEquals(13, status.findViewById<ProgressBar>(R.id.gamificationProgress).progress) // (10 - 7) / (30 - 7)
        // 20 is 30 - 10, in the same day figures as the progress above.
        assertEquals("Stay connected 20 more days to reach the next tier", screen.text(R.id.timeRemainingDescription))
        assertEquals("10 days", screen.text(R.id.totalTimeOnVpn))
        assertEquals("3 days", screen.text(R.id.longestStreak))

        status.findViewById<View>(R.id.viewBenefits).performClick()
        assertEquals(TierDescriptionActivity::class.java.name, shadowOf(status).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutAnAnswerTheLastCachedOneIsUsed() {
        var online: UserStatistics? = null
        var offline: UserStatistics? = null
        // An error callback rethrows, so an error never counts as an answer here.
        fun listener(got: (UserStatistics) -> Unit) = object : UserStatisticsApi.ResponseListener {
            override fun onResponse(stats: UserStatistics) = got(stats)
            override fun onError(e: Exception) = throw e
        }
        // Two answers are cached, the second with a session under way.
        UserStatisticsApi(app).getStatistics(listener { })
        // Lets the first call finish and free its guard before the second one is made.
        settle()
        // A session begun an hour ago makes the second answer carry a running streak.
        Config.getInstance(app).write(app, "last_vpn_enabled_timestamp", System.currentTimeMillis() - TimeUtils.ONE_HOUR)
        UserStatisticsApi(app).getStatistics(listener { online = it })
        settle()
        // Clears the stored tiers, so finding them again at the end shows the fallback put them
        // back.
        offMainThread { tierDao.deleteAll() }

        // The route refuses a call without the device id: an error status, not data.
        UserStatisticsApi(app, "https://test.com/status", OkHttpClient(), Handler(Looper.getMainLooper()))
                .getStatistics(listener { offline = it })
        // The refused call still answers through onResponse, with the second cached answer.
        waitFor { offline != null }
        assertEquals(online, offline)
        assertTrue(online!!.gamification!!.currentStreakMs > 0)
        assertEquals(online!!.gamification!!.currentStreakMs, offline!!.gamification!!.currentStreakMs)
        assertNotNull(offMainThread { tierDao.list().firstOrNull() })
    }

    @Test
    fun theLockedSpeedTabShowsHowToUnlockSilverAndEachTierItsFeatures() {
        // No usage is seeded here, so the screens judge a fresh database.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_speed)!!.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(TierDescriptionActivity::class.java.name, opened.component!!.className)

        val tiers = Robolectric.buildActivity(TierDescriptionActivity::class.java, opened).setup().get()
        val screen = tiers.window.decorView
        // The description is filled after loading, so the wait is on its final text.
        waitFor { screen.text(R.id.unlockDescription) == "Keep the VPN on to reach Silver." }
        assertEquals("How to unlock", screen.text(R.id.unlockTitle))
        fun shown(vararg ids: Int) = ids.map { tiers.findViewById<View>(it).visibility == View.VISIBLE }
        assertEquals(listOf(true, false, false), shown(R.id.featureRegion, R.id.featureMonitor, R.id.featureVip))
        assertEquals(listOf(false, true, false), shown(R.id.bronzeIndicator, R.id.silverIndicator, R.id.goldIndicator))

        // Selecting a tier rewrites the unlock text, speed and feature rows for that tier.
        tiers.findViewById<View>(R.id.bronze).performClick()
        assertEquals("Already unlocked", screen.text(R.id.unlockTitle))
        assertEquals(listOf(false, false, false), shown(R.id.featureRegion, R.id.featureMonitor, R.id.featureVip))
        tiers.findViewById<View>(R.id.platinum).performClick()
        assertEquals("Keep the VPN on to reach Platinum.", screen.text(R.id.unlockDescription))
        assertEquals("45 Mbps", screen.text(R.id.speedDescription))
        assertEquals(listOf(true, true, true), shown(R.id.featureRegion, R.id.featureMonitor, R.id.featureVip))
    }
}
