/*
 * Checks the security checklist screen against real state. With the VPN flag on and no certificate
 * installed, the VPN step shows its animation while the certificate and speed-test steps show
 * their actions. It then completes the certificate step by installing the app's certificate into
 * AndroidCaStore and pausing and resuming the activity, after which the step must be hidden.
 * Finally it taps the push step and expects the flag in both Config and the default shared
 * preferences, followed by the step's animation.
 */
package com.selvolio.android.ui

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.security.KeyChain
import android.view.View
import com.selvolio.android.data.Config
import com.selvolio.android.util.CertificateManager
import com.selvolio.device.AndroidCaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SecurityTestActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theChecklistShowsTheRealStateAndItsStepsOpenTheirScreens() {
        Config.getInstance(app).write(app, Config.KEY_VPN_ON, true) // also re-reads a fresh state
        val controller = Robolectric.buildActivity(SecurityTestActivity::class.java).setup()
        val activity = controller.get()
        // One second of looper time lets delayed view updates, such as starting the animations,
        // run before visibilities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, activity.actionTurnOnVpn.visibility)
        assertEquals(View.VISIBLE, activity.animTurnOnVpn.visibility)
        assertEquals(View.VISIBLE, activity.actionSpeedTest.visibility) // no region chosen
        assertEquals(View.VISIBLE, activity.actionInstallCerts.visibility)
        assertEquals(View.GONE, activity.animInstallCerts.visibility)

        activity.actionInstallCerts.performClick()
        // The tap only queues the certificate screen; nothing is installed until the store call
        // below.
        assertEquals(InstallCaCertActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The certificate got installed there; back on this screen its step is done.
        AndroidCaStore.install(Intent().putExtra(KeyChain.EXTRA_CERTIFICATE,
                CertificateManager.getInstance(app).certificate.encoded))
        // The screen picks up the installed certificate on resume; without the pause and resume
        // the step would still show.
        controller.pause().resume()
        assertEquals(View.GONE, activity.actionInstallCerts.visibility)

        activity.actionPushNotifications.performClick()
        assertTrue(Config.getInstance(app).allowPushNotifications)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("allow_push_notifications", false))
        // Lets posted work run so the push step switches from its action to its animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, activity.animPushNotifications.visibility)
    }
}
