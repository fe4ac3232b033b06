package com.selvolio.android.host

import android.content.ComponentName
import com.selvolio.android.SelvolioApplication
import com.selvolio.android.logic.VpnStateService
import com.selvolio.device.AndroidCaStore
import com.selvolio.server.StandInServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The manifest's application with the host's part done first, as a device does before
 * Application.onCreate: the backend answers, WorkManager is started (by androidx.startup's
 * provider there), the CA store exists, and binding VpnStateService hands out a running instance.
 * Set for every Robolectric run by src/test/resources/robolectric.properties.
 */
class HostedApplication : SelvolioApplication() {
    override fun onCreate() {
        StandInServer.start()
        startWorkManager(this)
        AndroidCaStore.register()
        val stateService = Robolectric.setupService(VpnStateService::class.java)
        shadowOf(this).setComponentNameAndServiceForBindService(
            ComponentName(this, VpnStateService::class.java), stateService.onBind(null))
        super.onCreate()
    }
}
