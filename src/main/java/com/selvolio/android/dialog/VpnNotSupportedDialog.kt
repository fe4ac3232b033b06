/*
 * Tells the user that VPN is not supported, using text and support details from the application's
 * resource provider. The OK button only dismisses the dialog. The contact button opens an email
 * chooser addressed to the support email.
 */
package com.selvolio.android.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle

import com.selvolio.android.R
import com.selvolio.android.VpnApplication

class VpnNotSupportedDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val resourceProvider = VpnApplication.getResourceProvider(activity)
        val strings = resourceProvider.vpnUiStrings

        // The dialog is not cancelable, so back presses and outside taps leave it open and only a
        // button closes it.
        return AlertDialog.Builder(activity, R.style.core_LightDialog)
            .setTitle(strings.vpnNotSupported)
            .setMessage(strings.vpnNotSupportedDescription)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, DismissClickListener.INSTANCE)
            .setNegativeButton(R.string.core_contact_us) { dialog, which ->
                val i = Intent(Intent.ACTION_SEND)
                // This MIME type steers the chooser toward email apps.
                i.type = "message/rfc822"
                // EXTRA_EMAIL expects a String array.
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf(resourceProvider.helpLinks.supportEmail))
                i.putExtra(Intent.EXTRA_SUBJECT, resourceProvider.appName)
                startActivity(Intent.createChooser(i, null))
            }.create()

    }

    companion object {
        fun show(activity: Activity)  = VpnNotSupportedDialog().show(activity.fragmentManager, "dialog")
    }
}
