/*
 * Shows an always-on VPN error dialog that can send the user to the system settings. Callers use
 * the companion show, which adds the fragment to the activity's fragment manager. onCreateDialog
 * then builds a new AlertDialog each time the fragment needs one.
 */
package com.selvolio.android.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import com.selvolio.android.R

class AlwaysOnVpnDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Before API 24 this opens the general Settings screen instead of VPN settings; the
        // negative request code means no result comes back.
        return AlertDialog.Builder(activity, R.style.core_LightDialog)
            .setTitle(activity.getString(R.string.core_error_always_on_vpn_title))
            .setMessage(R.string.core_error_always_on_vpn_content)
            .setPositiveButton(R.string.core_vpn_settings) { dialog, which ->
                activity.startActivityForResult(Intent(if (Build.VERSION.SDK_INT >= 24) Settings.ACTION_VPN_SETTINGS else Settings.ACTION_SETTINGS), -1)
            }
            .setNegativeButton(android.R.string.cancel, CancelClickListener.INSTANCE)
            .create()
    }

    companion object {
        fun show(activity: Activity) {
            try {
                AlwaysOnVpnDialog().show(activity.fragmentManager, "dialog")
            } catch (e: IllegalStateException) {
                // An IllegalStateException is thrown if the app has already finished its onSaveInstanceState call.
                e.printStackTrace()
            }
        }
    }
}
