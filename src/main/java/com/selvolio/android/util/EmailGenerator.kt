/*
 * Builds the recipient, subject and body of a support email, embedding the app name, version,
 * device model and Config user ID.
 */
package com.selvolio.android.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config

class EmailGenerator(private val context: Context) {

    private val provider = VpnApplication.getResourceProvider(context)

    val to = arrayOf(provider.helpLinks.supportEmail)

    val subject = "${provider.appName} Android: v${version}"

    /**
     * Built once at construction, so the user ID reflects Config at that moment.
     */
    val body =
        """
        Type support request, below:



        ____________________________________________
        DO NOT REMOVE THIS SECTION
        *this is used by our team to help debug issues*
        ${provider.appName} Android: v${version}
        Device: ${Build.MANUFACTURER} ${Build.MODEL}
        User ID: ${Config.getInstance(context).userId}
        ____________________________________________
    """
            .trimIndent()

    /**
     * A getter with no backing field, so the earlier initializers can read it. A missing package
     * becomes an AssertionError, and a null versionName throws through the not-null assertion.
     */
    private val version: String
        get() {
            try {
                return context.packageManager.getPackageInfo(context.applicationContext.packageName, 0).versionName!!
            } catch (e: PackageManager.NameNotFoundException) {
                throw AssertionError(e)
            }
        }
}
