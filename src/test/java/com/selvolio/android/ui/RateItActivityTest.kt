/*
 * Drives the rating prompt under Robolectric. One test taps the rate button and reads the intent
 * that the activity started. The other stores an install time, builds MainActivity and drains
 * every activity it started to see whether RateItActivity was among them. Config is one shared
 * instance, so both calls in the second test read and write the same stored flag, in that order.
 */
package com.selvolio.android.ui

import android.content.Intent
import android.view.View
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.util.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateItActivityTest {

    @Test
    fun ratingOpensTheStoreListing() {
        val activity = Robolectric.buildActivity(RateItActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.rate_it_button)!!.performClick()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("market://details?id=com.selvolio.android", opened.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theMainScreenAsksForARatingAfterFourDaysAndNotBefore() {
        val app = RuntimeEnvironment.getApplication()
        val config = Config.getInstance(app)
        // Each call rewrites install_time to now minus the given age before building the screen.
        // An age of 4 days minus one hour must not prompt; 4 days plus one hour must.
        fun promptedAfter(sinceInstall: Long): Boolean {
            config.write(app, "install_time", TimeUtils.now - sinceInstall)
            Robolectric.buildActivity(MainActivity::class.java).setup()
            // generateSequence stops at the first null, so this empties the queue of started
            // activities and nothing from one call is left for the next.
            return generateSequence { shadowOf(app).nextStartedActivity }
                .any { it.component?.className == RateItActivity::class.java.name }
        }

        assertFalse(promptedAfter(4 * TimeUtils.ONE_DAY - TimeUtils.ONE_HOUR))
        // The flag stays unset when no prompt was shown, so the later call can still prompt.
        assertFalse(config.hasShownRateIt)
        assertTrue(promptedAfter(4 * TimeUtils.ONE_DAY + TimeUtils.ONE_HOUR))
        assertTrue(config.hasShownRateIt)
    }
}
