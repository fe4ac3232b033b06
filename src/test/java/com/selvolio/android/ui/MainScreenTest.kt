package com.selvolio.android.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.selvolio.android.R
import com.selvolio.android.SelvolioApplication
import com.selvolio.android.data.Config
import com.selvolio.android.logic.CharonVpnService
import com.selvolio.android.logic.VpnState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theAppStartsOnTheMainScreenAndItsPowerButtonConnects() {
        assertTrue(app is SelvolioApplication)
        ShadowVpnService.setPrepareResult(null) // the user has given VPN consent
        Config.getInstance(app).write(app, "vpn_gateway", "localhost") // and chose a region
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val status = activity.findViewById<TextView>(R.id.status_text_view)!!
        assertEquals("disconnected", status.text.toString())
        assertEquals("Tap to connect to test double", activity.findViewById<TextView>(R.id.action_text)!!.text.toString())

        activity.findViewById<View>(R.id.enable_vpn)!!.performClick()
        // The system runs the service that the power button started.
        val all = generateSequence { shadowOf(app).nextStartedService }.toList()
        val started = all.first { it.component?.className == CharonVpnService::class.java.name }
        Robolectric.buildService(CharonVpnService::class.java, started).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 30000
        while (activity.serviceController.stateService!!.state != VpnState.CONNECTED) {
            check(System.currentTimeMillis() < deadline) { "not connected: ${status.text}" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("connected", status.text.toString())
    }
}
