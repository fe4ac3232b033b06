/*
 * Drives a checklist screen with three steps: turn on the VPN, disable the YouTube app and install
 * the CA certificate. prepareClicks wires each step's button, and trackFinished checks which steps
 * are done. For each done step, trackFinished hides its button and plays its animation, staggered
 * by 800 ms per step. It also sets the launch button either to open YoutubeActivity or to show a
 * warning toast. An optional URL from the launching intent changes the launch label and is passed
 * on to YoutubeActivity.
 */
package com.selvolio.android.util.youtube

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.Toast

import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.ui.InstallCaCertActivity
import com.selvolio.android.ui.youtube.BlockYoutubeChecklistActivity
import com.selvolio.android.ui.youtube.DisableYoutubeTutorialActivity
import com.selvolio.android.ui.youtube.YoutubeActivity
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.vpn.VpnConnector

class BlockYoutubeChecklistPresenter(private val activity: BlockYoutubeChecklistActivity) {

    /**
     * Read lazily from the intent extra, and null when the extra is absent.
     */
    private val launchUrl: String? by lazy { activity.intent.getStringExtra(BlockYoutubeChecklistActivity.ARG_URL) }

    fun prepareClicks() {
        activity.actionTurnOnVpn.setOnClickListener {
            VpnConnector.connectVpn(activity)
            // A zero delay starts the VPN step animation at once after connecting.
            trackFinished(0)
        }

        activity.actionDisableYoutube.setOnClickListener {
            activity.startActivity(Intent(
                activity,
                DisableYoutubeTutorialActivity::class.java
            ))
        }

        activity.actionInstallCerts.setOnClickListener {
            activity.startActivity(Intent(
                activity,
                InstallCaCertActivity::class.java
            ))
        }

        if (launchUrl != null) {
            activity.buttonLaunchYouTube.setText(R.string.core_youtube_play_video)
        }
    }

    /**
     * Each step is handled only while its button is not GONE, so repeated calls do not replay
     * finished animations. For example, with the default 800 ms and the VPN and certificate steps
     * both newly done, the VPN animation starts at 800 ms, the certificate animation at 1600 ms,
     * and the YouTube step, if done, at 2400 ms.
     */
    fun trackFinished(startDelayParam: Long = 800) {

        var startDelay = startDelayParam

        if (Config.getInstance(activity).isVpnOn
            && activity.actionTurnOnVpn.visibility != View.GONE
        ) {
            activity.actionTurnOnVpn.visibility = View.GONE
            activity.animTurnOnVpn.postDelayed({
                activity.animTurnOnVpn.visibility = View.VISIBLE
                activity.animTurnOnVpn.playAnimation()
            }, startDelay)

            startDelay += 800
        }

        if (activity.actionInstallCerts.visibility != View.GONE) {
            val certManager = CertificateManager.getInstance(activity)
            if (certManager.isCertificateInstalled) {
                activity.actionInstallCerts.visibility = View.GONE
                activity.animInstallCerts.postDelayed({
                    activity.animInstallCerts.visibility = View.VISIBLE
                    activity.animInstallCerts.playAnimation()
                }, startDelay)

                startDelay += 800
            }
        }

        // The YouTube step counts as done when the package is missing or disabled.
        if (activity.actionDisableYoutube.visibility != View.GONE
            && !isPackageInstalled(activity, "com.google.android.youtube")) {

            activity.actionDisableYoutube.visibility = View.GONE
            activity.animDisableYoutube.postDelayed({
                activity.animDisableYoutube.visibility = View.VISIBLE
                activity.animDisableYoutube.playAnimation()
            }, startDelay)
        }

        // The listener is replaced on every call, so the launch button follows the most recent
        // check.
        if (isLaunchEnabled(activity)) {
            activity.buttonLaunchYouTube.setOnClickListener {
                YoutubeActivity.start(activity, launchUrl)
            }
        } else {
            activity.buttonLaunchYouTube.setOnClickListener {
                Toast.makeText(activity, R.string.core_youtube_launch_alert, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        /**
         * Launch needs the certificate, the VPN flag, and either YouTube absent or disabled or a
         * listed manufacturer. For example, on a Xiaomi device with YouTube enabled, a certificate
         * installed and the VPN on, this returns true.
         */
        fun isLaunchEnabled(context: Context): Boolean {
            val certManager = CertificateManager.getInstance(context)
            return certManager.isCertificateInstalled
                    && Config.getInstance(context).isVpnOn
                    && (!isPackageInstalled(context, "com.google.android.youtube")
                        || manufacturerCantDisableYoutube())
        }

        /**
         * Returns the app's enabled flag, so an installed but disabled package counts as not
         * installed. A missing package gives false.
         */
        private fun isPackageInstalled(context: Context, packageName: String): Boolean {
            return try {
                val appInfo = context.packageManager.getApplicationInfo(packageName, 0)
                appInfo.enabled
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        // Devices from these manufacturers are treated as unable to disable the YouTube app
        private fun manufacturerCantDisableYoutube() = Build.MANUFACTURER.toLowerCase().let {
            // The lowercased manufacturer must equal a listed name exactly, so a name such as
            // "HUAWEI" matches but a name with extra text does not.
            listOf("huawei", "xiaomi").contains(it)
        }
    }
}
