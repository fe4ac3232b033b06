/*
 * Drives the VPN service through connect, disconnect and two failures under Robolectric, and
 * checks the ordered state and error pairs that VpnStateService reports. The constructor grants
 * VPN consent, makes binding to VpnStateService return the instance created here, and records
 * every change into seen. connectTo writes the gateway, starts the service as the system would,
 * and polls the main looper until the engine leaves CONNECTING. Each test then asserts on seen, so
 * both the order and the count of recorded pairs matter.
 */
package com.selvolio.android.logic

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.selvolio.android.data.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CharonVpnServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One VpnStateService instance is bound by the VPN service and also read by the assertions, so
     * the states the listener records are the ones the service reported.
     */
    private val stateService = Robolectric.setupService(VpnStateService::class.java)
    private val seen = mutableListOf<Pair<VpnState, VpnErrorState>>()

    init {
        // The host's part: the user has given VPN consent, and binding VpnStateService hands
        // out this instance.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnStateService::class.java), stateService.onBind(null))
        stateService.registerListener(object : VpnStateListener {
            // Records the state and the error together at each change; tests compare whole ordered
            // lists, so a missing or extra change fails them.
            override fun stateChanged() { seen += stateService.state to stateService.errorState }
        })
    }

    @Test
    fun connectBringsTheTunnelUp() {
        connectTo("localhost")
        assertEquals(listOf(VpnState.CONNECTING to VpnErrorState.NO_ERROR,
                VpnState.CONNECTED to VpnErrorState.NO_ERROR), seen)
    }

    @Test
    fun disconnectTakesItDown() {
        val service = connectTo("localhost")
        // As VpnConnector.disconnectVpn asks it.
        service.withIntent(Intent(app, CharonVpnService::class.java).putExtra("DISCONNECT_VPN", true))
                .startCommand(0, 2)
        // drop(2) skips the CONNECTING and CONNECTED pairs that connectTo waited for, which leaves
        // only the changes the disconnect command caused.
        assertEquals(listOf(VpnState.DISCONNECTING, VpnState.DISABLED), seen.drop(2).map { it.first })
    }

    @Test
    fun unresolvableGatewayGivesItsErrorAndTheLog() {
        connectTo("gateway.invalid")
        assertEquals(VpnState.DISABLED to VpnErrorState.LOOKUP_FAILED, seen.last())
        assertTrue(File(CharonVpnLog.getPath(app)).readText().contains("unable to resolve gateway.invalid"))
    }

    @Test
    fun tunnelTheSystemRefusesIsReportedToTheMainScreen() {
        ShadowVpnService.setPrepareResult(Intent()) // consent withdrawn: establish() gives null
        connectTo("localhost")
        assertEquals(VpnState.DISABLED to VpnErrorState.GENERIC_ERROR, seen.last())
        assertEquals("com.selvolio.ESTABLISH_NOTIFICATION", shadowOf(app).broadcastIntents.last().action)
    }

    /** Runs the service that the last start asked for, as the system would, and waits for the engine. */
    private fun connectTo(gateway: String): ServiceController<CharonVpnService> {
        Config.getInstance(app).write(app, "vpn_gateway", gateway)
        CharonVpnService.start(app)
        // nextStartedService takes the intent that start queued; the disconnect test later sends
        // start id 2 to this same controller.
        val service = Robolectric.buildService(CharonVpnService::class.java, shadowOf(app).nextStartedService)
                .create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 30000
        // Polling stops only once something has been recorded and the state has left CONNECTING;
        // the isEmpty test keeps it waiting before the first change arrives.
        while (stateService.state == VpnState.CONNECTING || seen.isEmpty()) {
            // After 30 seconds the check throws, and its message carries the pairs seen so far.
            check(System.currentTimeMillis() < deadline) { "the engine gave no result: $seen" }
            Thread.sleep(10)
            // Idling the main looper runs the work posted to it, so changes delivered there reach
            // the listener between sleeps.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return service
    }
}
