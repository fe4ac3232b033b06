/*
 * Starts CharonVpnService and finishes at once, with window transitions turned off before creation
 * and after finishing so no screen appears.
 */
package com.selvolio.android.util.vpn

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.selvolio.android.logic.CharonVpnService

class StartVpnActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        CharonVpnService.start(this)
        finish()
        overridePendingTransition(0, 0)
    }
}
