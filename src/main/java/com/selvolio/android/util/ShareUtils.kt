/*
 * Shares a plain-text invitation that names the app and ends with its package name, then logs an
 * analytics event. startShareToPackage sends the share straight to the given package when that
 * package has a launch intent, and opens the system chooser otherwise. The Facebook and Twitter
 * variants catch ActivityNotFoundException, so their analytics event is still logged when the
 * launch fails.
 */
package com.selvolio.android.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.util.logging.AnalyticsHelper

object ShareUtils {
    private val FACEBOOK_PACKAGE = "com.facebook.katana"
    private val TWITTER_PACKAGE = "com.twitter.android"

    fun shareToFacebook(context: Context) {
        try {
            startShareToPackage(context, FACEBOOK_PACKAGE)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

        AnalyticsHelper.shareToFacebook(context)
    }

    fun shareToTwitter(context: Context) {
        try {
            startShareToPackage(context, TWITTER_PACKAGE)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

        AnalyticsHelper.shareToTwitter(context)
    }

    fun shareGeneric(context: Context) {
        // There is no catch here, so an ActivityNotFoundException thrown by startShareToPackage
        // skips the analytics call below.
        startShareToPackage(context, "")

        AnalyticsHelper.shareGenerically(context)
    }


    private fun startShareToPackage(context: Context, packageName: String) {
        val packageManager = context.packageManager
        // The launch intent is only used to check whether the package is installed. It is never
        // started.
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        val appName = VpnApplication.getResourceProvider(context).appName

        val shareIntent = Intent()
        shareIntent.setAction(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        // The title reads "Try <appName>!".
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Try " + appName + "!")

        val emailText = context.getString(R.string.core_email_body, appName)
        // The package name is appended straight after the body text, with no separator added here.
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                emailText + context.applicationContext.packageName)

        // If the targeted app has no ACTION_SEND activity for text/plain, startActivity throws.
        // The exception is logged here and there is no fallback to the chooser.
        if (intent != null) {
            shareIntent.setPackage(packageName)
            try {
                context.startActivity(shareIntent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }

        } else {
            context.startActivity(Intent.createChooser(shareIntent, null))
        }
    }
}
