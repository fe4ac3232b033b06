/*
 * Drives the security test screen, where each step has an action button and a completion
 * animation. prepareClicks wires the four buttons, and trackFinished checks each step's condition.
 * Those conditions are VPN on, gateway set, CA certificate installed and push notifications
 * allowed. Each met step whose button is still showing gets its button hidden and its animation
 * played, staggered in time. The VPN and push notification buttons call trackFinished with no
 * starting delay right after acting. The speed test and certificate buttons open other activities
 * instead.
 */
package com.selvolio.android.util.security_test

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.Toast
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.ui.InstallCaCertActivity
import com.selvolio.android.ui.SecurityTestActivity
import com.selvolio.android.ui.SpeedTestActivity
import com.selvolio.android.ui.gamification.TierDescriptionActivity
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.vpn.VpnConnector

/**
 * Presenter that handles updating [SecurityTestActivity]
 */
class SecurityTestPresenter(private val activity: SecurityTestActivity) {

    /**
     * Detects clicks in the [SecurityTestActivity] and fires actions accordingly.
     */
    fun prepareClicks() {
        activity.actionTurnOnVpn.setOnClickListener {
            // A start delay of 0 lets the first animation begin at once rather than after the
            // default 800ms.
            VpnConnector.connectVpn(activity); trackFinished(0)
        }
        activity.actionSpeedTest.setOnClickListener {
            // The speed test opens only after more than TimeUtils.ONE_DAY of total VPN usage.
            // Otherwise a toast is shown and the tier description opens at the silver level.
            if (GamificationHelper(activity).totalVpnUsageTime > TimeUtils.ONE_DAY) {
                activity.startActivity(Intent(activity, SpeedTestActivity::class.java))
            } else {
                Toast.makeText(activity, R.string.core_unlocked_with_silver, Toast.LENGTH_LONG).show()
                Intent(activity, TierDescriptionActivity::class.java).apply {
                    putExtra(TierDescriptionActivity.EXTRA_ARG_LEVEL, "silver")
                    activity.startActivity(this)
                }
            }
        }
        activity.actionInstallCerts.setOnClickListener {
            activity.startActivity(Intent(activity, InstallCaCertActivity::class.java))
        }
        activity.actionPushNotifications.setOnClickListener {
            // The flag is stored both in Config, which trackFinished reads, and in the default
            // shared preferences.
            Config.getInstance(activity).write(activity, Config.KEY_ALLOW_PUSH_NOTIFICATIONS, true)
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("allow_push_notifications", true)
                .apply()
            trackFinished(0)
        }
    }

    /**
     * Updates the state of the buttons based on the status of the security test.
     *
     * Each completed step hides its action button and plays its animation, each one 800ms after
     * the previous one.
     */
    fun trackFinished(startDelay: Long = 800) {
        // Only steps that animate add 800ms. With the default start, if the VPN and certificate
        // steps are newly met, the VPN animates at 800ms and the certificate at 1600ms.
        var delay = startDelay
        val config = Config.getInstance(activity)
        // The visibility check keeps a repeated call from replaying a step that was already
        // hidden.
        if (config.isVpnOn && activity.actionTurnOnVpn.visibility != View.GONE) {
            activity.actionTurnOnVpn.visibility = View.GONE
            activity.animTurnOnVpn.postDelayed({
                activity.animTurnOnVpn.visibility = View.VISIBLE
                activity.animTurnOnVpn.playAnimation()
            }, delay)
            delay += 800
        }

        if (config.gateway != null && activity.actionSpeedTest.visibility != View.GONE) {
            activity.actionSpeedTest.visibility = View.GONE
            activity.animSpeedTest.postDelayed({
                activity.animSpeedTest.visibility = View.VISIBLE
                activity.animSpeedTest.playAnimation()
            }, delay)
            delay += 800
        }

        if (CertificateManager.getInstance(activity).isCertificateInstalled() && activity.actionInstallCerts.visibility != View.GONE) {
            activity.actionInstallCerts.visibility = View.GONE
            activity.animInstallCerts.postDelayed({
                activity.animInstallCerts.visibility = View.VISIBLE
                activity.animInstallCerts.playAnimation()
            }, delay)
            delay += 800
        }

        // As the final step, this one doesn't add to the delay.
        if (config.allowPushNotifications && activity.actionPushNotifications.visibility != View.GONE) {
            activity.actionPushNotifications.visibility = View.GONE
            activity.animPushNotifications.postDelayed({
                activity.animPushNotifications.visibility = View.VISIBLE
                activity.animPushNotifications.playAnimation()
            }, delay)
        }
    }
}
