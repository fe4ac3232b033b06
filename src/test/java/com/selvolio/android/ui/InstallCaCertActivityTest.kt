/*
 * Follows a certificate install from the main screen's button, through InstallCaCertActivity and
 * the system installer, to the report the main screen sends. A cancelled result must record
 * nothing and keep the screen open. A successful result, after the certificate has been added,
 * must leave it installed and finish the screen. When the main screen resumes, it sends the
 * installation id once to the server run by the test rule and clears reportCertInstallation.
 */
package com.selvolio.android.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.security.KeyChain
import android.view.View
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.Installation
import com.selvolio.android.host.waitFor
import com.selvolio.android.util.CertificateManager
import com.selvolio.device.AndroidCaStore
import com.selvolio.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallCaCertActivityTest {
    @get:Rule val standIn = StandInServer.Rule()

    @Test fun theMainScreensButtonInstallsTheCertificateAndTheMainScreenReportsIt() {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Idles the main looper so that start-up work posted during setup runs before the button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        main.get().findViewById<View>(R.id.install_certs_button)!!.performClick()
        val opened = shadowOf(main.get()).nextStartedActivity
        assertEquals(InstallCaCertActivity::class.java.name, opened.component!!.className)
        // The main screen is paused and stopped while the installer is in front, and it is
        // restarted further down.
        main.pause().stop()

        val installer = Robolectric.buildActivity(InstallCaCertActivity::class.java, opened).setup().get()
        installer.findViewById<View>(R.id.install_certs_button)!!.performClick()
        val started = shadowOf(installer).nextStartedActivityForResult
        assertEquals(KeyChain.createInstallIntent().action, started.intent.action)
        // Started in the app's task, so the result comes back when the system installer finishes.
        assertEquals(0, started.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        // The user backs out once: nothing is recorded and the screen stays.
        shadowOf(installer).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        // One assertion covers both points: no report is recorded and the installer is not
        // finishing.
        assertFalse(Config.getInstance(app).reportCertInstallation || installer.isFinishing)

        // The certificate goes into the store before the OK result arrives, as it would after a
        // real install.
        AndroidCaStore.install(started.intent)
        shadowOf(installer).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(CertificateManager.getInstance(app).isCertificateInstalled)
        assertTrue(installer.isFinishing)

        // Back on the main screen, the recorded install is reported to the server once.
        main.restart().resume()
        // The report arrives asynchronously, so the test polls until the server has received one.
        waitFor { standIn.server.certificateReports.isNotEmpty() }
        // single() requires exactly one report, and that report must carry the installation id as
        // its body.
        assertEquals(Installation.getInstance(app).id(), standIn.server.certificateReports.single()["body"])
        assertFalse(Config.getInstance(app).reportCertInstallation)
    }
}
