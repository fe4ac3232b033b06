/*
 * Checks that the main screen fills its data-saved, connections and tier views from the statistics
 * request made for a given user id. The tier text turning non-empty is taken as the sign that the
 * answer has been applied.
 */
package com.selvolio.android.ui

import android.widget.TextView
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.host.waitFor
import com.selvolio.android.util.api.UserStatisticsApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainScreenStatisticsTest {

    @Test fun theMainScreenShowsTheDevicesStatisticsAndTierFromTheServer() {
        val app = RuntimeEnvironment.getApplication()
        // Written before the activity starts, so its start-up request is made with this id in
        // place.
        Config.getInstance(app).write(app, "user_id", "device-with-history")
        // An earlier test's main screen in this JVM left the one-request guard set: its reset,
        // posted two seconds on, never ran.
        UserStatisticsApi.isRunning = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tier = activity.findViewById<TextView>(R.id.gamification_status)!!
        // The tier view stays empty until the answer arrives; waitFor polls for it.
        waitFor { tier.text.isNotEmpty() }

        // The expected strings are the screen's own formatting of the returned figures.
        assertEquals("5.0 GB saved", activity.findViewById<TextView>(R.id.stat_data_saved)!!.text.toString())
        assertEquals("1.5k connections optimized",
                activity.findViewById<TextView>(R.id.stat_connections_optimized)!!.text.toString())
        assertEquals("Bronze tier", tier.text.toString())
    }
}
