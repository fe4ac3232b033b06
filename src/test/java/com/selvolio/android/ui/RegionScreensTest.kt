/*
 * Checks that both region screens list the server's regions and that choosing one points the app's
 * gateway at it and brings the tunnel up there. Each test runs MainActivity, and in one case
 * SpeedTestActivity, under Robolectric and then plays the system's part. connectsTo takes the
 * CharonVpnService start intents the app queued, feeds them to one shared service controller,
 * idles the main looper and waits for VpnStateService to report CONNECTED. The charon field keeps
 * that controller across calls, so a later reconnect reaches the same running service.
 */
package com.selvolio.android.ui

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.adapter.RegionAdapter
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.Region
import com.selvolio.android.host.waitFor
import com.selvolio.android.logic.CharonVpnLog
import com.selvolio.android.logic.CharonVpnService
import com.selvolio.android.logic.VpnState
import com.selvolio.android.logic.VpnStateService
import com.selvolio.android.quick_launch.forgetDatabase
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegionScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null until the first start intent arrives. After that, every later intent goes to this same
     * service instance, as a started service keeps running.
     */
    private var charon: ServiceController<CharonVpnService>? = null

    @Before
    fun unlockedWithConsent() {
        // Each test starts from an emptied database. VPN consent is reported as already given, so
        // no permission screen is started, and total_vpn_usage_time is set to two days.
        forgetDatabase()
        ShadowVpnService.setPrepareResult(null)
        Config.getInstance(app).write(app, "total_vpn_usage_time", 2 * TimeUtils.ONE_DAY)
    }

    /**
     * Drains the application's whole started-service queue and then keeps only CharonVpnService
     * intents. Calling it and discarding the result clears intents queued earlier, so connectsTo
     * replays only those caused by the tap.
     */
    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.toList()
            .filter { it.component?.className == CharonVpnService::class.java.name }

    @Test
    fun theMainScreenListsTheServersRegionsAndATapConnectsToEach() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val holder = activity.findViewById<LinearLayout>(R.id.region_holder)!!
        // Regions arrive asynchronously; this polls until the first tile has been added.
        waitFor { holder.childCount > 0 }
        fun tiles() = (0 until holder.childCount).map { holder.getChildAt(it) as GridRegionView }
        // The server's auto and debug regions are not listed; the rest by name.
        assertEquals(listOf("Germany", "US East"), tiles().map { it.region.name })
        startedServices()

        // Tiles are fetched again by index on each turn, because the holder is rebuilt after each
        // connection and views from an earlier pass are stale.
        for (i in tiles().indices) {
            val region = tiles()[i].region
            tiles()[i].performClick()
            assertEquals(region.hostname, (app as VpnApplication).gateway)
            assertEquals(region.name, Config.getInstance(app).gatewayName)
            // It reconnects (after a disconnect once connected), and the card is rebuilt with the region marked.
            connectsTo(region, activity.serviceController.stateService!!)
            waitFor { holder.childCount == 2 }
            // Compares the "is the chosen region" flags with the "badge visible" flags tile by
            // tile, so only the tapped tile may show the badge. Tapping US East expects [false,
            // true] on both sides.
            assertEquals(tiles().map { it.region.name == region.name },
                    tiles().map { it.findViewById<View>(R.id.badge)!!.visibility == View.VISIBLE })
        }
    }

    @Test
    fun theSpeedTestListsTheServersRegionsByPingAndATapConnectsToOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_speed)!!.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(SpeedTestActivity::class.java.name, opened.component!!.className)

        // The activity is built from the intent MainActivity started, so it sees the same extras.
        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java, opened).setup().get()
        activity.findViewById<View>(R.id.speed_test_button)!!.performClick()
        val results = activity.findViewById<RecyclerView>(R.id.speed_test_results)!!
        waitFor { (results.adapter as RegionAdapter).itemCount > 0 }
        val listed = (results.adapter as RegionAdapter).regions
        assertEquals(setOf("Germany", "US East"), listed.map { it.name }.toSet())
        assertTrue(listed.all { it.ping > 0 })
        // Sorting by ping must leave the list unchanged, meaning the adapter already holds the
        // regions in ascending ping order.
        assertEquals(listed.sortedBy { it.ping }, listed)

        // Advances two seconds of main-looper time so that delayed posts run before the list's
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, results.visibility)
        startedServices()
        // RecyclerView only creates view holders after measure and layout; without these calls
        // findViewHolderForAdapterPosition would return null.
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        results.layout(0, 0, 480, 800)
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(listed[0].hostname, (app as VpnApplication).gateway)
        assertEquals(listed[0].name, Config.getInstance(app).gatewayName)
        // It disconnects, reconnects with the new gateway and closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(activity.isFinishing)
        connectsTo(listed[0], main.serviceController.stateService!!)
    }

    /**
     * Runs what the app asks of CharonVpnService, as the system would, through the reconnect that
     * follows a disconnect, and waits for the tunnel to the region.
     */
    private fun connectsTo(region: Region, stateService: VpnStateService) {
        // Two rounds. The first delivers the intents the tap queued, and the second delivers those
        // queued while handling them, such as the start that follows a disconnect. Each round is
        // followed by one second of looper time.
        repeat(2) {
            startedServices().forEach { intent ->
                val service = charon ?: Robolectric.buildService(CharonVpnService::class.java, intent).create()
                charon = service
                service.withIntent(intent).startCommand(0, 1)
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        waitFor { stateService.state == VpnState.CONNECTED }
        // The log must name the region's hostname in an established IKE SA, which ties the tunnel
        // to the chosen region rather than to any connection.
        assertTrue(File(CharonVpnLog.getPath(app)).readText().contains("IKE_SA established with ${region.hostname}"))
    }
}
