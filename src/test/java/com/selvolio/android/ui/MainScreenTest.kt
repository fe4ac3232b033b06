/*
 * Runs the main screen end to end against a test server, with the real CharonVpnService driven by
 * hand. Robolectric records the services the app starts, and runStartedVpnService replays those
 * intents into one service instance per test, as the system would. Tests then poll the state
 * service, draining the main looper, until the expected VpnState or error shows. They then check
 * the status texts, the pause button, the background colour and the VPN notification. Every helper
 * chain begins with screenWithConsent, which fakes VPN consent and lets start-up's delayed work
 * run before any tap.
 */
package com.selvolio.android.ui

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.selvolio.android.R
import com.selvolio.android.SelvolioApplication
import com.selvolio.android.data.Config
import com.selvolio.android.host.waitFor
import com.selvolio.android.logic.CharonVpnService
import com.selvolio.android.logic.VpnErrorState
import com.selvolio.android.logic.VpnState
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.notification.VpnNotificationHelper
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Server rule for each test; its recorded log uploads are read by the gateway-error test.
     */
    @get:Rule val standIn = StandInServer.Rule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Controller of the service built by runStartedVpnService; kept so later start intents reach
     * the same running service instead of a new one.
     */
    private var charon: ServiceController<CharonVpnService>? = null

    @Test
    fun theAppStartsOnTheMainScreenAndItsPowerButtonConnects() {
        assertTrue(app is SelvolioApplication)
        ShadowVpnService.setPrepareResult(null) // the user has given VPN consent, and chose no region
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs pending main-looper work so the status views show the initial state.
        shadowOf(Looper.getMainLooper()).idle()
        val status = activity.findViewById<TextView>(R.id.status_text_view)!!
        assertEquals("disconnected", status.text.toString())
        assertEquals("Tap to connect to test double", activity.findViewById<TextView>(R.id.action_text)!!.text.toString())

        activity.findViewById<View>(R.id.enable_vpn)!!.performClick()
        // The system runs the service that the power button started.
        val all = generateSequence { shadowOf(app).nextStartedService }.toList()
        // Reading the sequence drains every recorded start request; only the first one aimed at
        // CharonVpnService is run.
        val started = all.first { it.component?.className == CharonVpnService::class.java.name }
        // Creates the service and delivers that intent with start id 1, as the system would after
        // startService.
        Robolectric.buildService(CharonVpnService::class.java, started).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 30000
        // Polls for up to 30 s of real time, sleeping 10 ms so the service's own threads progress
        // and idling the main looper so callbacks posted there run; the failure message carries
        // the status text seen at the deadline.
        while (activity.serviceController.stateService!!.state != VpnState.CONNECTED) {
            check(System.currentTimeMillis() < deadline) { "not connected: ${status.text}" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("connected", status.text.toString())
        assertEquals("VPN connected", notificationText())
    }

    @Test
    fun theStatusShowsAgainWhenTheSpinnerGoesWhileItFadesOut() {
        val activity = screenWithConsent()
        ShadowBuild.setFingerprint("device") // the views fade as on a device
        activity.vpnStateUiPresenter.enableLoadingSpinner(true) // connecting
        activity.vpnStateUiPresenter.enableLoadingSpinner(false) // connected before the fade-out ends
        // Advances the main looper's clock one second, past the fade, so any end-of-animation
        // callback has fired before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.status_text_view)!!.visibility)
    }

    @Test
    fun aDisconnectTakesTheScreenAndTheNotificationBackToOff() {
        val activity = connectedScreen()
        assertEquals("VPN connected", notificationText())

        VpnConnector.disconnectVpn(app, true) // as the settings switch turns it off
        // The disconnect reaches the service as a start request, which is run here against the
        // same instance.
        runStartedVpnService()
        assertEquals(VpnState.DISABLED, activity.serviceController.stateService!!.state)
        assertEquals("disconnected", text(activity, R.id.status_text_view))
        assertEquals("Tap to connect to test double", text(activity, R.id.action_text))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pause_button)!!.visibility)
        assertEquals(android.graphics.Color.BLACK, screenColour(activity)) // the off colour
        assertEquals("VPN off", notificationText())
    }

    @Test
    fun anUnreachableGatewayShowsItsErrorAndUploadsTheLogOncePerMinute() {
        // Written before the screen starts, so the connect attempt uses this gateway.
        Config.getInstance(app).write(app, "vpn_gateway", "gateway.invalid") // a region whose name resolves nowhere
        val activity = screenWithConsent()
        activity.findViewById<View>(R.id.enable_vpn)!!.performClick()
        runStartedVpnService()
        val stateService = activity.serviceController.stateService!!
        // Any error state ends the wait; the next line then checks which one.
        waitFor { stateService.errorState != VpnErrorState.NO_ERROR }

        assertEquals(VpnErrorState.LOOKUP_FAILED, stateService.errorState)
        assertEquals("Could not connect the VPN", text(activity, R.id.action_text))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.action_text)!!.visibility)
        assertEquals("Check your network connection", text(activity, R.id.status_text_view))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_spinner)!!.visibility)
        assertEquals(android.graphics.Color.RED, screenColour(activity)) // the error colour
        assertEquals("Check your network connection", notificationText())
        // The upload reaches the server off the test thread; single() also fails if it was sent
        // more than once.
        waitFor { standIn.server.logUploads.isNotEmpty() }
        assertTrue(standIn.server.logUploads.single()["log_file"]!!.contains("unable to resolve gateway.invalid"))
        assertEquals("connection-error", standIn.server.logUploads.single()["error_type"])

        // Back on the screen within the minute: the error shows again, the log is not sent again.
        val uploadedAt = Config.getInstance(app).lastErrorUploadTime
        // Re-renders the screen while the error still stands; an unchanged upload time afterwards
        // means no second upload within the minute.
        activity.vpnStateUiPresenter.updateView()
        assertEquals("Could not connect the VPN", text(activity, R.id.action_text))
        assertEquals(uploadedAt, Config.getInstance(app).lastErrorUploadTime)
    }

    @Test
    fun thePauseButtonPausesThroughThePickerAndResumes() {
        val activity = connectedScreen()
        assertEquals("Pause test double", text(activity, R.id.pause_text))

        // Taken before the tap; pauseExpiration is in seconds, as the comparison below shows.
        val pausedAt = TimeUtils.currentTimeInSeconds()
        activity.findViewById<View>(R.id.pause_button)!!.performClick()
        val pick = shadowOf(activity).nextStartedActivity
        assertEquals(PauseVpnActivity::class.java.name, pick.component!!.className)
        assertTrue(pick.getBooleanExtra(PauseVpnActivity.EXTRA_FROM_MAIN_ACTIVITY, false))
        Robolectric.buildActivity(PauseVpnActivity::class.java, pick).setup()
        shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).clickOnItem(0) // 10 minutes
        // Ten minutes is 600 s: a tap at 1000 s gives an expiry of 1600, and 1600 - 600 = 1000
        // must lie between the time before the tap and now.
        assertTrue(Config.getInstance(app).pauseExpiration - 600 in pausedAt..TimeUtils.currentTimeInSeconds())
        runStartedVpnService()

        assertEquals(VpnState.DISABLED, activity.serviceController.stateService!!.state)
        assertEquals("paused", text(activity, R.id.status_text_view))
        assertEquals("Resume test double", text(activity, R.id.pause_text))

        activity.findViewById<View>(R.id.pause_button)!!.performClick() // now Resume
        // Resuming clears the pause expiry to 0.
        assertEquals(0, Config.getInstance(app).pauseExpiration)
        val expiry = WorkManager.getInstance().getWorkInfosForUniqueWork("pause-expiration").get()
        // The non-empty check keeps all() from passing on an empty list; every run of the unique
        // pause-expiration work must be cancelled.
        assertTrue(expiry.isNotEmpty() && expiry.all { it.state == WorkInfo.State.CANCELLED })
        // Runs the reconnect request that the resume sent to the service.
        runStartedVpnService()
        waitFor { activity.serviceController.stateService!!.state == VpnState.CONNECTED }
        assertEquals("connected", text(activity, R.id.status_text_view))
        assertEquals("Pause test double", text(activity, R.id.pause_text))
    }

    /** The main screen, bound and past its start-up auto-connect check, with consent given. */
    private fun screenWithConsent(): MainActivity {
        // A null prepare result makes VpnService.prepare report consent as already given, so no
        // consent screen is needed.
        ShadowVpnService.setPrepareResult(null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Advancing a second lets work that start-up posted with a delay, such as the auto-connect
        // check, run before the test taps anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    /**
     * Taps the power button, runs the start request and waits for CONNECTED.
     */
    private fun connectedScreen(): MainActivity {
        val activity = screenWithConsent()
        activity.findViewById<View>(R.id.enable_vpn)!!.performClick()
        runStartedVpnService()
        waitFor { activity.serviceController.stateService!!.state == VpnState.CONNECTED }
        return activity
    }

    /** Runs what the app asked of CharonVpnService since the last call, as the system would. */
    private fun runStartedVpnService() {
        // Reads and thereby clears the whole list of recorded start requests; only those aimed at
        // CharonVpnService are run, in order.
        generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == CharonVpnService::class.java.name }
            .toList()
            .forEach { intent ->
                val service = charon ?: Robolectric.buildService(CharonVpnService::class.java, intent).create()
                charon = service
                service.withIntent(intent).startCommand(0, 1)
            }
        // Runs the state callbacks that the service posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    /** The state colour, once its animation has run. */
    private fun screenColour(activity: MainActivity): Int {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The colour sits on the background of vpn_screen's parent, which must be a ColorDrawable
        // for the cast to succeed.
        return ((activity.findViewById<View>(R.id.vpn_screen)!!.parent as View).background as ColorDrawable).color
    }

    private fun notificationText(): String {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Reads the content text of the VPN notification, looked up by its id in the shadow
        // notification manager.
        return shadowOf(manager).getNotification(VpnNotificationHelper.NOTIFICATION_ID)
            .extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    }
}
