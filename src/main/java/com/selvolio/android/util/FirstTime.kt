/*
 * Runs one-time install tasks and decides whether to prompt for a CA certificate. When the
 * FIRST_TIME_KEY preference is unset, execute reports the install and calls the first-install API.
 * It calls the certificate API only if a certificate is already present, then schedules the
 * VPN-disabled reminder worker. checkAdblockApp works on its own and limits how often it prompts
 * through a companion timestamp shared by every instance.
 */
package com.selvolio.android.util

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import androidx.annotation.VisibleForTesting
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.service.worker.VpnDisabledNotifierWorker
import com.selvolio.android.ui.InstallCaCertActivity
import com.selvolio.android.util.api.FirstInstallApi
import com.selvolio.android.util.api.UserCaCertInstallApi
import com.selvolio.android.util.logging.AnalyticsHelper

class FirstTime(
    private val context: Context,
    private val sharedPrefs: SharedPreferences,
    private val firstTimeApi: FirstInstallApi,
    private val caCertInstallApi: UserCaCertInstallApi,
    private val certManager: CertificateManager
) {

    constructor(
        context: Context
    ) : this(
        context,
        PreferenceManager.getDefaultSharedPreferences(context),
        FirstInstallApi(context),
        UserCaCertInstallApi(context),
        CertificateManager.getInstance(context)
    )

    companion object {
        const val FIRST_TIME_KEY: String = "firstTime"
        const val FIRST_TIME_ADBLOCK_KEY: String = "firstTimeAdblock"
        const val FIRST_TIME_ADBLOCK_TOPIC_SUB_KEY: String = "firstTimeAdblockTopicSubscription"

        // Process-wide time of the last certificate prompt; starting at 0 lets the first eligible
        // check prompt immediately.
        private var lastCertPrompt: Long = 0
    }

    fun execute() {
        // A missing key reads as false, so a fresh install takes this branch.
        if (!sharedPrefs.getBoolean(FIRST_TIME_KEY, false)) {
            AnalyticsHelper.androidInstall(context)
            firstTimeApi.execute()

            // Invoke userCaCertInstall Api if User has existing cert installed
            if (certManager.isCertificateInstalled()) {
                caCertInstallApi.execute()
            }

            // Schedule a worker to check that the vpn is enabled or disabled. If it's
            // disabled, it will remind the user to enable it.
            scheduleVpnNotification()
        }
    }

    /**
     * Returns true only when it has just started InstallCaCertActivity. That requires an adblock
     * build, the VPN on, an API level below 24, no certificate installed, and at least five
     * minutes since the previous prompt.
     */
    fun checkAdblockApp(): Boolean {
        val resourceProvider = VpnApplication.getResourceProvider(context)
        // Check if it is adblock app
        if (resourceProvider.isAdblock) {
            if (Config.getInstance(context).isVpnOn &&
                // Check if it is a supported version for blocking
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N
            ) {
                val certM = CertificateManager.getInstance(context)
                if (!certM.isCertificateInstalled()) {
                    // For example, a prompt at minute 10 makes every call return false until
                    // minute 15.
                    if (TimeUtils.now - lastCertPrompt < (5 * TimeUtils.ONE_MINUTE)) {
                        return false
                    }
                    lastCertPrompt = TimeUtils.now
                    context.startActivity(
                        Intent(context, InstallCaCertActivity::class.java)
                    )
                    return true
                }
            }
        }
        return false
    }

    @VisibleForTesting
    internal fun scheduleVpnNotification() {
        VpnDisabledNotifierWorker.schedule(context)
    }
}
