/*
 * Shows the CA certificate explanation. Its button hands off to CertificateManager, whose answer
 * comes back through onActivityResult under INSTALL_CERTIFICATE_RESULT. Only RESULT_OK for that
 * request records the install in Config, logs it with the method, returns RESULT_OK to the caller
 * and closes. Any other answer leaves the screen open.
 */
package com.selvolio.android.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.logging.AnalyticsHelper

/**
 * Explains the CA certificate and installs it through CertificateManager. A finished install is
 * recorded under Config's "report_cert_installation", which the main screen reports to the server.
 */
class InstallCaCertActivity : Activity() {

    /** One of AnalyticsHelper's CA_CERT_METHOD_* values, or null when started without one. */
    private val method: String?
        get() = intent.getStringExtra(EXTRA_METHOD)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_install_ca_cert)
        // The analytics events need the method, so they are skipped when the extra is absent.
        method?.let { AnalyticsHelper.caCertInstallerShown(this, it) }

        findViewById<View>(R.id.install_certs_button)!!.setOnClickListener {
            CertificateManager.getInstance(this)
                    .installCertificate(this, INSTALL_CERTIFICATE_RESULT, CERT_FILE_NAME)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled install or another request code leaves the activity open, so the user can
        // try again.
        if (requestCode != INSTALL_CERTIFICATE_RESULT || resultCode != RESULT_OK) return
        // This flag is what the main screen later reports to the server.
        Config.getInstance(this).write(this, Config.KEY_REPORT_CERT_INSTALLATION_STATUS, true)
        method?.let { AnalyticsHelper.caCertInstallerFinished(this, it) }
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        private const val EXTRA_METHOD = "method"
        private const val INSTALL_CERTIFICATE_RESULT = 1
        private const val CERT_FILE_NAME = "ca.crt"

        fun getIntent(context: Context, method: String): Intent =
                Intent(context, InstallCaCertActivity::class.java).putExtra(EXTRA_METHOD, method)
    }
}
