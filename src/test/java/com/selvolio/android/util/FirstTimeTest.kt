package com.selvolio.android.util

import android.content.Intent
import android.preference.PreferenceManager
import android.security.KeyChain
import androidx.work.WorkManager
import com.selvolio.android.host.startWorkManager
import com.selvolio.android.host.waitFor
import com.selvolio.device.AndroidCaStore
import com.selvolio.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FirstTimeTest {
    @get:Rule val standIn = StandInServer.Rule()

    @Test fun firstRunReportsInstallAndCertificateOnce() {
        val app = RuntimeEnvironment.getApplication()
        startWorkManager(app)
        AndroidCaStore.register()
        AndroidCaStore.install(Intent().putExtra(KeyChain.EXTRA_CERTIFICATE,
                CertificateManager.getInstance(app).certificate.encoded))

        FirstTime(app).execute()
        waitFor { PreferenceManager.getDefaultSharedPreferences(app).getBoolean(FirstTime.FIRST_TIME_KEY, false) }
        waitFor { standIn.server.certificateReports.size == 1 }
        FirstTime(app).execute()

        assertEquals(1, standIn.server.installs.size)
        assertEquals(1, standIn.server.certificateReports.size)
        assertEquals(1, WorkManager.getInstance().getWorkInfosForUniqueWork("vpn-disabled").get().size)
    }
}
