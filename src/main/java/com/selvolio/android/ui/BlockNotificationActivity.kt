package com.selvolio.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.selvolio.android.R

/**
 * Shown once after the VPN connects on Android O and later (VpnStateUiPresenter): tells how the
 * lasting VPN notification can be hidden, and opens the notification policy access settings.
 */
class BlockNotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_block_notification)
        // The !! fails at once if the layout lacks this view.
        findViewById<View>(R.id.open_settings)!!.setOnClickListener {
            startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
            // The activity finishes after opening settings, so returning from settings does not
            // show it again.
            finish()
        }
        findViewById<View>(R.id.dismiss)!!.setOnClickListener { finish() }
    }

    companion object {
        fun getIntent(context: Context) = Intent(context, BlockNotificationActivity::class.java)
    }
}
