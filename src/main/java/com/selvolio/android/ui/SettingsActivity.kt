/*
 * Hosts the settings fragment and keeps a binding to VpnStateService for the activity's lifetime.
 * onCreate binds with BIND_AUTO_CREATE and records whether the bind succeeded, and onDestroy
 * unbinds only in that case. The public service field stays null until the connection delivers the
 * binder's service. VPN preparation results start CharonVpnService on success or are logged as
 * failures.
 */
package com.selvolio.android.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.selvolio.android.R
import com.selvolio.android.logic.CharonVpnService
import com.selvolio.android.logic.VpnStateService
import com.selvolio.android.util.logging.AnalyticsHelper

class SettingsActivity : ResultableActivity() {

    var service: VpnStateService? = null
    private var bound = false
    /**
     * This is assigned only on a fresh start; after recreation onCreate returns first, and the
     * field stays unset.
     */
    private lateinit var settingsFragment: SettingsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActionBarHider.apply(this)
        val serviceIntent = Intent(this, VpnStateService::class.java)
        bound = bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)
        setContentView(R.layout.core_activity_settings)
        if (savedInstanceState != null) {
            // On recreation the fragment manager restores the fragment itself.
            return
        }
        settingsFragment = SettingsFragment()
        try {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, settingsFragment, FRAGMENT_TAG)
                    .commit()
        } catch (ex: InstantiationException) {
            ex.printStackTrace()
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        AnalyticsHelper.openedSettings(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unbinding whenever the bind was made, also before the service came up or after it dropped.
        if (bound) {
            unbindService(mServiceConnection)
        }
    }

    /**
     * This is initialized at construction, so it already exists when onCreate binds, even though
     * it is declared below.
     */
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The this@ qualifier writes the activity's field instead of the callback's service
            // parameter.
            this@SettingsActivity.service = (service as VpnStateService.LocalBinder).service
        }

        override fun onServiceDisconnected(name: ComponentName) {
            service = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes go to the superclass, so only the VPN preparation result is handled
        // here.
        if (requestCode != AbstractMainActivity.PREPARE_VPN_SERVICE_RESULT) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            CharonVpnService.start(this)
        } else {
            AnalyticsHelper.failedVpnPreparation(this)
        }
    }

    companion object {
        val FRAGMENT_TAG = "com.selvolio.SETTINGS_FRAGMENT"
    }
}
