/*
 * Shows the rate prompt and logs that it appeared. Rating logs the click, opens this package's
 * market details link and closes; "later" only closes.
 */
package com.selvolio.android.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.selvolio.android.R
import com.selvolio.android.util.logging.AnalyticsHelper

/**
 * Asks the user once to rate the app; rating opens the app's Play Store listing.
 */
class RateItActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_rate_it)
        AnalyticsHelper.rateItShown(this)

        findViewById<View>(R.id.rate_it_button)!!.setOnClickListener {
            AnalyticsHelper.rateItClicked(this)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            finish()
        }
        // Closing through "later" logs nothing.
        findViewById<View>(R.id.rate_it_later)!!.setOnClickListener { finish() }
    }
}
