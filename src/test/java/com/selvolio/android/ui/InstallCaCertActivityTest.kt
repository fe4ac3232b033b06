package com.selvolio.android.ui

import android.app.Activity
import android.content.Intent
import android.security.KeyChain
import android.view.View
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.util.CertificateManager
import com.selvolio.device.AndroidCaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallCaCertActivityTest {

    @Test fun installThroughKeyChainIsRecordedOnReturn() {
        AndroidCaStore.register()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(InstallCaCertActivity::class.java,
                InstallCaCertActivity.getIntent(app, "MAIN_ACTIVITY")).setup().get()

        activity.findViewById<View>(R.id.install_certs_button)!!.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(KeyChain.createInstallIntent().action, started.intent.action)
        // Started in the app's task, so the result comes back when the installer finishes.
        assertEquals(0, started.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        AndroidCaStore.install(started.intent)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)

        assertTrue(CertificateManager.getInstance(app).isCertificateInstalled)
        assertTrue(Config.getInstance(app).reportCertInstallation)
        assertTrue(activity.isFinishing)
    }

    @Test fun cancelledInstallRecordsNothing() {
        AndroidCaStore.register()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(InstallCaCertActivity::class.java,
                InstallCaCertActivity.getIntent(app, "SETTINGS")).setup().get()
        activity.findViewById<View>(R.id.install_certs_button)!!.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)

        assertFalse(app.getSharedPreferences(app.packageName, 0)
                .getBoolean(Config.KEY_REPORT_CERT_INSTALLATION_STATUS, false))
        assertFalse(activity.isFinishing)
    }
}
