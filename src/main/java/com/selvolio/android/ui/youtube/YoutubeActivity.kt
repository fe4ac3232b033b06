/*
 * Works out a YouTube URL and opens it in a Custom Tab. While the presenter reports that launching
 * is not enabled, it sends the user to the checklist screen instead. The URL comes from the intent
 * data first, then from the extra set by start, then from the mobile default. Transitions are
 * turned off on create and destroy, and onStart finishes the activity, so the activity only passes
 * the user through and never shows a screen of its own.
 */
package com.selvolio.android.ui.youtube

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.browser.customtabs.CustomTabsIntent

import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.youtube.BlockYoutubeChecklistPresenter

import saschpe.android.customtabs.CustomTabsHelper
import saschpe.android.customtabs.WebViewFallback

/**
 * Interceptor activity to monitor whether a user has opened Youtube and route them
 * to the [BlockYoutubeChecklistActivity] if not already appropriately prepared.
 */
class YoutubeActivity : Activity() {

    companion object {

        private const val EXTRA_URL = "extra_url"

        private const val DEFAULT_URL = "https://m.youtube.com"

        /**
         * A null url leaves the extra out, so onCreate falls back to DEFAULT_URL; the analytics
         * event is logged after the launch request.
         */
        fun start(context: Context, url: String? = DEFAULT_URL) {
            val intent = Intent(context, YoutubeActivity::class.java)
            url?.let {
                intent.putExtra(EXTRA_URL, it)
            }

            context.startActivity(intent)
            AnalyticsHelper.youtubeOpenedFromUi(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)

        super.onCreate(savedInstanceState)
        // Link data beats the extra and is the only case logged as opened from a link; a start()
        // call with no url argument puts DEFAULT_URL in the extra.
        val url = when {
            intent.dataString != null -> {
                AnalyticsHelper.youtubeOpenedFromLink(this)
                intent.dataString!!
            }
            intent.hasExtra(EXTRA_URL) -> intent.getStringExtra(EXTRA_URL)
            else -> DEFAULT_URL
        }

        if (!BlockYoutubeChecklistPresenter.isLaunchEnabled(this)) {
            val blockFirstActivityIntent = Intent(this, BlockYoutubeChecklistActivity::class.java)
            if (url != DEFAULT_URL) {
                // Pass the requested URL on to the checklist
                blockFirstActivityIntent.putExtra(BlockYoutubeChecklistActivity.ARG_URL, url)
            }

            startActivity(blockFirstActivityIntent)
            // Finishing and returning here means no Custom Tab opens while the checklist is still
            // required.
            finish()
            return
        }

        val customTabsIntent = CustomTabsIntent.Builder().setShowTitle(false).build()
        // WebViewFallback is used when no Custom Tabs provider can open the URL.
        CustomTabsHelper.addKeepAliveExtra(this, customTabsIntent.intent)
        CustomTabsHelper.openCustomTab(this, customTabsIntent, Uri.parse(url), WebViewFallback())
    }

    override fun onDestroy() {
        overridePendingTransition(0, 0)
        super.onDestroy()
    }

    // Closes as soon as the user has been sent on
    override fun onStart() {
        super.onStart()
        // By the time onStart runs, onCreate has already launched the tab or the checklist, so
        // finishing here takes this activity off the back stack.
        finish()
    }
}
