/*
 * Checks three things about the certificate reminder worker. It is scheduled only once however
 * often schedule is called. It posts a notification that opens InstallCaCertActivity while the
 * certificate is missing. It posts nothing once the certificate is in the CA store.
 */
package com.selvolio.android.service.worker

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.security.KeyChain
import androidx.work.WorkManager
import com.selvolio.android.host.runWorker
import com.selvolio.android.ui.InstallCaCertActivity
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.notification.CaCertNotifier
import com.selvolio.device.AndroidCaStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaCertInstallationWorkerTest {

    @Test fun remindsOnceWhileTheCertificateIsMissing() {
        val app = RuntimeEnvironment.getApplication()
        // VpnApplication's call on every start of a device (it skips it under Robolectric).
        CaCertInstallationWorker.schedule(app)
        // Scheduling a second time still leaves one work item under the worker's tag.
        CaCertInstallationWorker.schedule(app)
        assertEquals(1, WorkManager.getInstance().getWorkInfosByTag(CaCertInstallationWorker::class.java.name).get().size)

        runWorker(app, CaCertInstallationWorker::class.java)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(InstallCaCertActivity::class.java.name, shadowOf(shadowOf(manager).getNotification(
                CaCertNotifier.NOTIFICATION_ID).contentIntent).savedIntent.component!!.className)

        // Clearing the first reminder makes the final count reflect only what the second run
        // posts.
        manager.cancelAll()
        // Installs the app's own certificate bytes through AndroidCaStore, as the system installer
        // would on a device.
        AndroidCaStore.install(Intent().putExtra(KeyChain.EXTRA_CERTIFICATE,
                CertificateManager.getInstance(app).certificate.encoded))
        runWorker(app, CaCertInstallationWorker::class.java)
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }
}
