/*
 * Opens links in a Custom Tab whose toolbar uses the given primary colour, and names this app as
 * referrer where supported.
 */
package com.melvinia.beacon.internal.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabsIntent

internal class CustomTabsLauncher(
    private val context: Context,
    primaryColor: Int
) {

    /**
     * Built once. Each openLink call builds a fresh intent from it.
     */
    private val builder = CustomTabsIntent.Builder()
        .setToolbarColor(primaryColor)

    fun openLink(linkUri: String) {
        builder.build().apply {
            // EXTRA_REFERRER is only available from API 22 onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://${context.packageName}"))
            }
            launchUrl(context, Uri.parse(linkUri))
        }
    }
}
