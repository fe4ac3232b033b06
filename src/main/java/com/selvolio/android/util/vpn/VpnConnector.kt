/*
 * Turns the VPN on and off and keeps the stored enabled flags, the pause widget and the dynamic
 * shortcuts in step with it. Turning it on clears the pause expiration, writes the enabled flag to
 * Config and to the default shared preferences, and cancels the pause expiration work. It then
 * either starts CharonVpnService directly or shows the system consent screen, depending on whether
 * VpnService.prepare returns an intent. The ResultableActivity overload first checks
 * VpnStateService and only goes on when the VPN is disabled or in error; it hands consent results
 * to that activity's onActivityResult. Turning it off sends a DISCONNECT_VPN extra to the same
 * service.
 */
package com.selvolio.android.util.vpn

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager

import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.dialog.AlwaysOnVpnDialog
import com.selvolio.android.dialog.VpnNotSupportedDialog
import com.selvolio.android.logic.CharonVpnService
import com.selvolio.android.logic.VpnErrorState
import com.selvolio.android.logic.VpnState
import com.selvolio.android.logic.VpnStateService
import com.selvolio.android.service.worker.InternetConnectedWorker
import com.selvolio.android.service.worker.PauseExpirationWorker
import com.selvolio.android.ui.ResultableActivity
import com.selvolio.android.util.ConnectionUtils
import com.selvolio.android.util.DynamicShortcutUtils
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.widget.PauseVpnWidgetProvider

object VpnConnector {

    /**
     * A null service gives false, because the safe call yields null, which never equals CONNECTED.
     */
    fun isSuccessfullyConnected(vpnStateService: VpnStateService?) : Boolean {
        return vpnStateService?.state == VpnState.CONNECTED
                && vpnStateService.errorState == VpnErrorState.NO_ERROR
    }

    fun disconnectVpn(context: Context) {
        disconnectVpn(context, false)
    }

    /**
     * When writeSettingsChange is true, the stored flags go false and pause expiration work is
     * cancelled. When it is false, stored settings are left as they are. Either way, vpnTurnedOff
     * is recorded exactly once, because setVpnEnabledPref records it in the true branch.
     */
    fun disconnectVpn(context: Context, writeSettingsChange: Boolean) {
        val intent = Intent(context, CharonVpnService::class.java)
        val bundle = Bundle()
        bundle.putBoolean(CharonVpnService.DISCONNECT_VPN, true)
        intent.putExtras(bundle)
        // A failed startService is only printed, so the widget and shortcut updates below still
        // run.
        try {
            context.startService(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        if (writeSettingsChange) {
            setVpnEnabledPref(context, false)
            PauseExpirationWorker.cancel(context)
        } else {
            GamificationHelper(context).vpnTurnedOff()
        }

        PauseVpnWidgetProvider.refreshWidget(context)

        // The build fingerprint is used to detect Robolectric test runs, and the shortcut rebuild
        // is skipped there.
        if (Build.FINGERPRINT != "robolectric") {
            DynamicShortcutUtils(context).buildDynamicShortcuts()
        }
    }

    fun connectVpn(context: Context) {
        // A zero expiration makes VpnPauseExpirationCheck.isPaused false, because the current time
        // in seconds is always above zero.
        Config.getInstance(context).write(context, Config.KEY_PAUSE_EXPIRATION, 0)
        setVpnEnabledPref(context, true)
        PauseExpirationWorker.cancel(context)

        // A null intent means consent is already held. A throwing prepare is treated the same way,
        // so the service is started directly.
        var intent : Intent? = null
        try {
            intent = VpnService.prepare(context)
        } catch (e: Exception) {
            // keep going on, if it has permissions we don't need the prepare intent
        }

        if (intent == null) {
            CharonVpnService.start(context)

            // The internet connectivity worker is scheduled only on this direct-start path, not
            // when the consent screen is shown.
            InternetConnectedWorker.schedule(context)
        } else {
            // The context may not be an activity, and starting an activity from a non-activity
            // context requires a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                AnalyticsHelper.couldNotRequestVpnAccess(context)
            } catch (e: Exception) {
                // Other failures are retried once; a second failure propagates to the caller.
                context.startActivity(intent)
            }
        }

        PauseVpnWidgetProvider.refreshWidget(context)
        DynamicShortcutUtils(context).buildDynamicShortcuts()
    }

    /**
     * Settings are written and shortcuts rebuilt before the null and state checks, so the VPN
     * stays marked enabled even when this returns false. It returns true only when
     * prepareVpnService does.
     */
    fun connectVpn(vpnStateService: VpnStateService?, activity: ResultableActivity) : Boolean {
        val context: Context = activity
        Config.getInstance(context).write(context, Config.KEY_PAUSE_EXPIRATION, 0)
        setVpnEnabledPref(context, true)
        PauseExpirationWorker.cancel(context)
        DynamicShortcutUtils(context).buildDynamicShortcuts()

        if (vpnStateService == null) {
            return false
        }

        val connectionState = vpnStateService.state
        val errorState = vpnStateService.errorState

        // For example, CONNECTED with NO_ERROR returns false without preparing, while DISABLED, or
        // any error state, goes on to the internet check.
        if (connectionState == VpnState.DISABLED || errorState != VpnErrorState.NO_ERROR) {
            if (!ConnectionUtils.hasInternetConnection(vpnStateService)) {
                AnalyticsHelper.vpnFragmentInternetDialog(vpnStateService)
                AlwaysOnVpnDialog.show(activity)
                return false
            }
            AnalyticsHelper.vpnFragmentEnableVpn(vpnStateService)

            PauseVpnWidgetProvider.refreshWidget(context)

            // The widget is refreshed only on this path; the early-return paths skip it.
            return prepareVpnService(activity)
        }
        return false
    }

    private fun prepareVpnService(activity: ResultableActivity) : Boolean {
        // An IllegalStateException is treated as a device without VPN support. A
        // NullPointerException returns false without showing a dialog.
        val intent: Intent? = try {
            VpnService.prepare(activity)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            AnalyticsHelper.unsupportedVpnDevice(activity)
            AlwaysOnVpnDialog.show(activity)
            return false
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return false
        }
        if (intent != null) {
            try {
                // Request code 0 routes the consent answer to the activity's onActivityResult. The
                // connectivity worker is scheduled right after launching, before the user answers.
                activity.startActivityForResult(intent, 0)

                InternetConnectedWorker.schedule(activity)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                AnalyticsHelper.unsupportedVpnDevice(activity)
                VpnNotSupportedDialog.show(activity)
            }

        } else {
            // With consent already held, the granted path is reproduced by calling the activity's
            // result handler directly with RESULT_OK and request code 0.
            activity.onActivityResult(0, Activity.RESULT_OK, null)

            // Only API level 21 reports success from here
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                return true
            }
        }
        return false
    }

    /**
     * The flag is stored in two places, Config's KEY_VPN_ON and the default preferences under the
     * core_pref_enable key, and the gamification event matching the new value is recorded first.
     * apply writes the preferences asynchronously.
     */
    private fun setVpnEnabledPref(context: Context, isEnabled: Boolean) {
        if (isEnabled) {
            GamificationHelper(context).vpnTurnedOn()
        } else {
            GamificationHelper(context).vpnTurnedOff()
        }

        Config.getInstance(context).write(context, Config.KEY_VPN_ON, isEnabled)

        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(context.getString(R.string.core_pref_enable), isEnabled)
            .apply()
    }
}
