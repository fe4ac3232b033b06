package com.selvolio.android.util

import android.content.Intent
import android.preference.PreferenceManager
import android.security.KeyChain
import androidx.work.WorkManager
import com.selvolio.android.data.Installation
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

    @Test fun firstStartReportsTheInstallAndAKeptCertificateOnce() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The app's onCreate ran FirstTime; the install route's answer marks the first start done.
        waitFor { prefs.getBoolean(FirstTime.FIRST_TIME_KEY, false) }
        // That first start also queued exactly one unique work named vpn-disabled.
        assertEquals(1, WorkManager.getInstance().getWorkInfosForUniqueWork("vpn-disabled").get().size)

        // Until that answer comes every start is a first one; on a device that kept the
        // certificate it is reported too.
        prefs.edit().putBoolean(FirstTime.FIRST_TIME_KEY, false).commit()
        // Clears what the server recorded, so the lists checked below hold only calls from here
        // on.
        standIn.server.reset()
        AndroidCaStore.install(Intent().putExtra(KeyChain.EXTRA_CERTIFICATE,
                CertificateManager.getInstance(app).certificate.encoded))
        FirstTime(app).execute()
        waitFor { prefs.getBoolean(FirstTime.FIRST_TIME_KEY, false) && standIn.server.certificateReports.size == 1 }
        // The flag is now set, so this run must send nothing; the one-entry lists below prove it.
        FirstTime(app).execute()

        val udid = Installation.getInstance(app).id()
        assertEquals(listOf(udid), standIn.server.installs.map { it["udid"] })
        assertEquals(listOf(udid), standIn.server.certificateReports.map { it["body"] })
    }
}
