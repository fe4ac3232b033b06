package com.selvolio.android.ui

import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.adapter.RegionAdapter
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.Region
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.host.waitFor
import com.selvolio.android.logic.CharonVpnService
import com.selvolio.android.quick_launch.forgetDatabase
import com.selvolio.android.quick_launch.offMainThread
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.view.GridRegionView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegionScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun unlockedWithConsent() {
        forgetDatabase()
        ShadowVpnService.setPrepareResult(null)
        Config.getInstance(app).write(app, "total_vpn_usage_time", 2 * TimeUtils.ONE_DAY)
    }

    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.toList()
            .filter { it.component?.className == CharonVpnService::class.java.name }

    @Test
    fun theMainScreenListsTheServersRegionsAndATapSwitchesToOne() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val holder = activity.findViewById<LinearLayout>(R.id.region_holder)!!
        waitFor { holder.childCount > 0 }
        fun tiles() = (0 until holder.childCount).map { holder.getChildAt(it) as GridRegionView }
        // The server's auto and debug regions are not listed; the rest by name.
        assertEquals(listOf("Germany", "US East"), tiles().map { it.region.name })
        startedServices()

        tiles()[0].performClick()
        assertEquals("de-fra.vpn-service.example", (app as VpnApplication).gateway)
        assertEquals("Germany", Config.getInstance(app).gatewayName)
        assertEquals(1, startedServices().size)
        // The card is rebuilt with the chosen region marked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { holder.childCount == 2 }
        assertEquals(listOf(View.VISIBLE, View.GONE), tiles().map { it.findViewById<View>(R.id.badge)!!.visibility })
    }

    @Test
    fun theSpeedTestListsTheAnsweringRegionsByPingAndATapChoosesOne() {
        // Regions cached from an earlier fetch; one host does not answer.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("needs_region_list_cleared", false).commit()
        offMainThread { VpnDatabase.getInstance(app).regionDao().save(listOf(
                Region("home", "Home", "localhost", "us", "false"),
                Region("gone", "Gone", "nowhere.invalid", "us", "false"),
                Region("loop", "Loopback", "127.0.0.1", "de", "false"))) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_speed)!!.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(SpeedTestActivity::class.java.name, opened.component!!.className)

        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java, opened).setup().get()
        activity.findViewById<View>(R.id.speed_test_button)!!.performClick()
        val results = activity.findViewById<RecyclerView>(R.id.speed_test_results)!!
        waitFor { (results.adapter as RegionAdapter).itemCount > 0 }
        val listed = (results.adapter as RegionAdapter).regions
        assertEquals(setOf("Home", "Loopback"), listed.map { it.name }.toSet())
        assertTrue(listed.all { it.ping > 0 })
        assertEquals(listed.sortedBy { it.ping }, listed)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, results.visibility)
        startedServices()
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        results.layout(0, 0, 480, 800)
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(listed[0].hostname, (app as VpnApplication).gateway)
        assertEquals(listed[0].name, Config.getInstance(app).gatewayName)
        // It disconnects, reconnects with the new gateway and closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val started = startedServices()
        assertEquals(listOf(true, false), started.map { it.getBooleanExtra("DISCONNECT_VPN", false) })
        assertTrue(activity.isFinishing)
    }
}
