/*
 * Runs the app's periodic workers directly and checks what each one leaves behind: the
 * notification shown while the VPN is disabled, the regions stored from the test server, and the
 * watchdog's choice between restarting the VPN, opening the app and doing nothing during a pause.
 * run builds each worker through WorkManager's configured factory with hand-made parameters and
 * calls doWork on the test thread, expecting success. WorkManager is kept across tests, so a check
 * that counts work items compares against a count taken beforehand.
 */
package com.selvolio.android.service.worker

import android.app.NotificationManager
import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.host.startWorkManager
import com.selvolio.android.logic.CharonVpnService
import com.selvolio.android.host.waitFor
import com.selvolio.android.quick_launch.forgetDatabase
import com.selvolio.android.quick_launch.offMainThread
import com.selvolio.android.service.EnableVpnService
import com.selvolio.android.ui.MainActivity
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.notification.VpnDisabledNotifier
import com.selvolio.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BackgroundWorkersTest {
    /**
     * The rule runs the server for each test, and the regions worker fetches from it.
     */
    @get:Rule val standIn = StandInServer.Rule()
    private val app = RuntimeEnvironment.getApplication()

    @Before fun start() {
        startWorkManager(app)
        // Clears any pause so that one left over from another test cannot hold back the watchdog.
        Config.getInstance(app).write(app, "pause_expiration", 0)
    }

    /** Builds the worker through WorkManager's own factory, as it does when the period comes round, and runs it. */
    private fun run(worker: Class<out Worker>) {
        val work = WorkManagerImpl.getInstance(app)
        // Uses a fresh id, no input data, no tags and a run attempt count of 1; the executors and
        // updaters come from the running WorkManager.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1,
                work.configuration.executor, work.workTaskExecutor, work.configuration.workerFactory,
                WorkProgressUpdater(work.workDatabase, work.workTaskExecutor),
                WorkForegroundUpdater(work.workDatabase, work.processor, work.workTaskExecutor))
        val created = work.configuration.workerFactory.createWorkerWithDefaultFallback(app, worker.name, params)
        // doWork runs synchronously here, and every worker must report success.
        assertEquals(ListenableWorker.Result.success(), (created as Worker).doWork())
    }

    @Test fun disabledVpnNotificationStartsTheVpnAndItsDismissalIsFollowedUp() {
        Config.getInstance(app).write(app, "vpn_enabled", false)
        run(VpnDisabledNotifierWorker::class.java)

        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val notification = manager.getNotification(VpnDisabledNotifier.NOTIFICATION_ID)
        assertEquals(EnableVpnService::class.java.name,
                shadowOf(notification.contentIntent).savedIntent.component!!.className)
        ShadowVpnService.setPrepareResult(null)
        notification.contentIntent.send() // the system runs the service the tap started
        // Skips any other started services to find the one the tap started.
        val tapped = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == EnableVpnService::class.java.name }
        Robolectric.buildService(EnableVpnService::class.java, tapped).create().startCommand(0, 1)
        assertTrue(Config.getInstance(app).isVpnOn)
        // Starting the service from the notification turns the VPN on in Config and then starts
        // the VPN service.
        assertEquals(CharonVpnService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        notification.deleteIntent.send()
        // Dismissing the notification leads to exactly one work item tagged with
        // StillInstalledWorker's class name.
        waitFor { WorkManager.getInstance().getWorkInfosByTag(StillInstalledWorker::class.java.name).get().size == 1 }
    }

    @Test fun regionsWorkerStoresTheServersRegions() {
        // Closes any open database so that the worker writes to a freshly opened one.
        forgetDatabase()
        run(UpdateVpnRegionsWorker::class.java)
        waitFor { offMainThread { VpnDatabase.getInstance(app).regionDao().list() }.isNotEmpty() }
        assertTrue(offMainThread { VpnDatabase.getInstance(app).regionDao().list() }.all { it.hostname.isNotEmpty() })
    }

    @Test fun watchdogRestartsAVpnThatShouldBeOnOrOpensTheAppOnNamedMakersButLeavesAPauseAlone() {
        ShadowVpnService.setPrepareResult(null) // the user has given VPN consent
        Config.getInstance(app).write(app, "vpn_enabled", true)
        // Both lambdas drain their queues, so each call returns only what was started since the
        // previous call.
        val started = { generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList() }
        val opened = { generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList() }

        Config.getInstance(app).write(app, "pause_expiration", TimeUtils.currentTimeInSeconds() + 600)
        run(VpnWatchdogWorker::class.java)
        // A pause ending ten minutes from now keeps the watchdog from starting the VPN.
        assertFalse(CharonVpnService::class.java.name in started())

        val checks = { WorkManager.getInstance().getWorkInfosByTag(InternetConnectedWorker::class.java.name).get().size }
        val checksBefore = checks() // WorkManager is kept across tests
        Config.getInstance(app).write(app, "pause_expiration", 0)
        run(VpnWatchdogWorker::class.java)
        assertTrue(CharonVpnService::class.java.name in started())
        // A restart is followed by exactly one more InternetConnectedWorker item.
        waitFor { checks() == checksBefore + 1 }

        // With the manufacturer set to one of the named makers, the watchdog opens MainActivity
        // and starts no VPN service.
        ShadowBuild.setManufacturer("Xiaomi")
        run(VpnWatchdogWorker::class.java)
        assertEquals(listOf(MainActivity::class.java.name), opened())
        assertFalse(CharonVpnService::class.java.name in started())
    }
}
