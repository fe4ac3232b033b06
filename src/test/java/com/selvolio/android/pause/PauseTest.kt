/*
 * Exercises pausing the VPN from the widget, the settings switch and the launcher shortcut, and
 * clearing a pause by resuming, by turning the VPN off or by letting the expiry worker run. Each
 * test starts WorkManager, grants VPN consent and marks the VPN enabled. Results come from
 * Config's pause expiry, the shadowed application's queues of started services and broadcasts, and
 * the states of the unique work named pause-expiration. A pause is either picked in the latest
 * alert dialog or written straight into Config and scheduled, and workers are run at once instead
 * of waiting for the scheduler.
 */
package com.selvolio.android.pause

import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Looper
import android.widget.TextView
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.host.startWorkManager
import com.selvolio.android.host.waitFor
import com.selvolio.android.logic.CharonVpnService
import com.selvolio.android.service.worker.PauseExpirationWorker
import com.selvolio.android.service.worker.VpnWatchdogWorker
import com.selvolio.android.ui.MainActivity
import com.selvolio.android.ui.PauseVpnActivity
import com.selvolio.android.util.DynamicShortcutUtils
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import com.selvolio.android.view.preference.PauseVpnSwitch
import com.selvolio.android.widget.PauseVpnWidgetProvider
import com.selvolio.android.widget.PauseVpnWidgetService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PauseTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each read calls Config.getInstance again instead of holding on to one
     * instance.
     */
    private val config get() = Config.getInstance(app)

    init {
        startWorkManager(app)
        ShadowVpnService.setPrepareResult(null) // the user has given VPN consent
        config.write(app, "vpn_enabled", true)
    }

    @Test
    fun widgetPauseOpensThePickerWhichPausesAndSchedulesOneExpiry() {
        PauseVpnWidgetProvider().onReceive(app, Intent(PauseVpnWidgetProvider.ACTION_PAUSE_VPN))
        val picker = Robolectric.buildActivity(PauseVpnActivity::class.java,
                shadowOf(app).nextStartedActivity).setup().get()
        pick(1) // 1 hour

        // The expiry must lie within 2 seconds of now plus 3600. If the test starts at 1000, any
        // value from 4598 to 4602 passes.
        assertTrue(Math.abs(TimeUtils.currentTimeInSeconds() + 3600 - config.pauseExpiration) <= 2)
        assertTrue(picker.isFinishing)
        // Pausing disconnects by starting the VPN service with DISCONNECT_VPN set.
        assertTrue(startedServices().any { it.getBooleanExtra("DISCONNECT_VPN", false) })
        assertTrue(expiryStates().contains(WorkInfo.State.ENQUEUED))
    }

    @Test
    fun settingsSwitchPausesAndShowsIt() {
        val switch = PauseVpnSwitch(app)
        switch.onPreferenceChangeListener.onPreferenceChange(switch, true)
        pick(0) // 10 minutes

        assertTrue(switch.isChecked)
        assertTrue(switch.summary.startsWith("Tap to resume"))
        assertTrue(VpnPauseExpirationCheck.isPaused(app))
        // The switch and the dialog both schedule; only one expiry stays pending.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), expiryStates().filter { !it.isFinished })
    }

    @Test
    fun resumeFromTheWidgetAndSwitchOffCancelThePendingExpiry() {
        pauseFor(600)
        PauseVpnWidgetProvider().onReceive(app, Intent(PauseVpnWidgetProvider.ACTION_UNPAUSE_VPN))
        // Resuming sets the expiry back to 0 and starts the VPN service again.
        assertEquals(0, config.pauseExpiration)
        assertTrue(startedServices().any { it.component?.className == CharonVpnService::class.java.name })
        // all() also passes on an empty list; pauseFor has already asserted that an ENQUEUED entry
        // exists, so here that entry must have become CANCELLED.
        assertTrue(expiryStates().all { it == WorkInfo.State.CANCELLED })

        pauseFor(600)
        // Turning the VPN off while paused must cancel the expiry work, just as resuming does.
        VpnConnector.disconnectVpn(app, true)
        assertTrue(expiryStates().all { it == WorkInfo.State.CANCELLED })
    }

    @Test
    fun expiryAndWatchdogReconnectOnlyWhenThePauseIsNotInForce() {
        runExpiry() // the pause was cleared by a resume
        assertFalse(startedServices().any { it.component?.className == CharonVpnService::class.java.name })

        // The hourly watchdog finds the VPN down but wanted: it leaves a pause alone.
        pauseFor(600)
        run(VpnWatchdogWorker::class.java)
        assertFalse(startedServices().any { it.component?.className == CharonVpnService::class.java.name })

        // An expiry one second in the past makes the pause due. Setting vpn_enabled to false shows
        // that the worker itself turns the VPN back on.
        config.write(app, "pause_expiration", TimeUtils.currentTimeInSeconds() - 1)
        config.write(app, "vpn_enabled", false)
        runExpiry()
        assertTrue(config.isVpnOn)
        assertEquals(0, config.pauseExpiration)
        assertTrue(startedServices().any { it.component?.className == CharonVpnService::class.java.name })
        // The last broadcast the worker sends announces that the pause has expired.
        assertEquals(PauseExpirationWorker.PAUSE_EXPIRED, shadowOf(app).broadcastIntents.last().action)
    }

    @Test
    fun launcherShortcutPausesThroughThePickerAndThenResumesThroughTheMainScreen() {
        val shortcuts = app.getSystemService(ShortcutManager::class.java)!!
        DynamicShortcutUtils(app).buildDynamicShortcuts() // VPN on, not paused
        val pausedAt = TimeUtils.currentTimeInSeconds()
        // While the VPN is on and not paused, the single dynamic shortcut opens the picker; after
        // a pause it becomes a resume shortcut.
        Robolectric.buildActivity(PauseVpnActivity::class.java, shortcuts.dynamicShortcuts.single().intent).setup()
        pick(2) // 1 day
        // The pause must last exactly one day from a moment inside the test. With pausedAt at 1000
        // and now at 1001, an expiry of 87400 or 87401 passes.
        assertTrue(config.pauseExpiration - 86400 in pausedAt..TimeUtils.currentTimeInSeconds())
        assertTrue(startedServices().any { it.getBooleanExtra("DISCONNECT_VPN", false) })

        DynamicShortcutUtils(app).buildDynamicShortcuts()
        val resume = shortcuts.dynamicShortcuts.single()
        assertEquals("Resume VPN", resume.shortLabel)
        Robolectric.buildActivity(MainActivity::class.java, resume.intent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the screen's start-up connect
        assertEquals(0, config.pauseExpiration)
        assertTrue(startedServices().any { it.component?.className == CharonVpnService::class.java.name })
    }

    @Test
    fun widgetLabelAndClickFollowThePause() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidgets(PauseVpnWidgetProvider::class.java, R.layout.core_widget_pause, 1)[0]
        // Reads the text of the view the widget manager last holds for this id, so the text
        // changes only after drawWidget has run the refresh service.
        fun label() = widgets.getViewFor(id).findViewById<TextView>(R.id.pause_text)!!.text.toString()
        drawWidget()
        waitFor { label() == "Pause test double" }

        pauseFor(600)
        drawWidget()
        waitFor { label() == "Resume test double" }
        // While paused, clicking the widget broadcasts the unpause action.
        widgets.getViewFor(id).findViewById<android.view.View>(R.id.widget)!!.performClick()
        assertEquals(PauseVpnWidgetProvider.ACTION_UNPAUSE_VPN, shadowOf(app).broadcastIntents.last().action)
    }

    /** Runs the refresh service that refreshWidget starts, as the system would. */
    private fun drawWidget() {
        PauseVpnWidgetProvider.refreshWidget(app)
        // last() picks the newest refresh intent, and the same call drains every earlier started
        // service from the queue.
        val refresh = startedServices().last { it.component?.className == PauseVpnWidgetService::class.java.name }
        Robolectric.buildService(PauseVpnWidgetService::class.java, refresh).create().startCommand(0, 1)
    }

    /** Builds the worker through WorkManager's own factory, as WorkManager does when it is due, and runs it. */
    private fun run(worker: Class<out ListenableWorker>) {
        val request = OneTimeWorkRequest.Builder(worker).build()
        WorkManager.getInstance().enqueue(request)
        // Starts the enqueued request right away through WorkManager's processor instead of
        // waiting until it is due.
        WorkManagerImpl.getInstance(app).startWork(request.stringId)
        // Waits until the work reaches any finished state, whatever its result.
        waitFor { WorkManager.getInstance().getWorkInfoById(request.id).get().state.isFinished }
    }

    private fun pick(item: Int) {
        // Clicks the list item at this index in the newest dialog, which is the pause picker. The
        // tests use 0 for 10 minutes, 1 for 1 hour and 2 for 1 day.
        shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).clickOnItem(item)
    }

    private fun pauseFor(seconds: Int) {
        // Writes the expiry directly without the picker, then schedules the worker as the app
        // does.
        config.write(app, "pause_expiration", TimeUtils.currentTimeInSeconds() + seconds)
        PauseExpirationWorker.schedule(app)
        assertTrue(expiryStates().contains(WorkInfo.State.ENQUEUED))
    }

    // The host's job scheduler runs it when due; here it is started at once.
    private fun runExpiry() = run(PauseExpirationWorker::class.java)

    /**
     * Returns the states of every run of the unique pause-expiration work, finished runs included,
     * so callers filter when they only care about pending work.
     */
    private fun expiryStates() =
        WorkManager.getInstance().getWorkInfosForUniqueWork("pause-expiration").get().map { it.state }

    /**
     * Drains the shadow's queue of started services. Each call returns only the starts since the
     * previous call, so a test that calls it twice sees each start only once.
     */
    private fun startedServices() =
        generateSequence { shadowOf(app).nextStartedService }.toList()
}
