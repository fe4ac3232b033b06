package com.selvolio.android.ui

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * An activity whose result callback others may call: VpnConnector hands it the VPN consent
 * result directly when no consent screen is needed.
 */
abstract class ResultableActivity : AppCompatActivity() {
    /**
     * This is widened from protected to public so code outside the activity can deliver a result.
     * It only forwards to the superclass.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
