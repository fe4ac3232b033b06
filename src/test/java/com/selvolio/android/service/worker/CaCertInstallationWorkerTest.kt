package com.selvolio.android.service.worker

import android.app.NotificationManager
import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.selvolio.android.host.startWorkManager
import com.selvolio.android.ui.InstallCaCertActivity
import com.selvolio.android.host.waitFor
import com.selvolio.device.AndroidCaStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaCertInstallationWorkerTest {

    @Test fun remindsWhileTheCertificateIsMissing() {
        val app = RuntimeEnvironment.getApplication()
        startWorkManager(app)
        AndroidCaStore.register()

        val request = OneTimeWorkRequestBuilder<CaCertInstallationWorker>().build()
        WorkManager.getInstance().enqueue(request)
        waitFor { WorkManager.getInstance().getWorkInfoById(request.id).get().state == WorkInfo.State.SUCCEEDED }

        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, posted.size)
        assertEquals(InstallCaCertActivity::class.java.name,
                shadowOf(posted[0].contentIntent).savedIntent.component!!.className)
    }
}
