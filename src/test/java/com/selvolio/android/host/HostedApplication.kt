package com.selvolio.android.host

import android.content.ComponentName
import com.selvolio.android.SelvolioApplication
import com.selvolio.android.data.Config
import com.selvolio.android.data.Installation
import com.selvolio.android.logic.VpnStateService
import com.selvolio.device.AndroidCaStore
import com.selvolio.server.StandInServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * The manifest's application with the host's part done first, as a device does before
 * Application.onCreate: the backend answers, WorkManager is started (by androidx.startup's
 * provider there), the CA store exists, and binding VpnStateService hands out a running instance.
 * Set for every Robolectric run by src/test/resources/robolectric.properties.
 */
open class HostedApplication : SelvolioApplication() {
    override fun onCreate() {
        // Each test is a fresh process, as on a device: the app's singletons that keep a context start empty.
        ReflectionHelpers.setStaticField(Config::class.java, "config", null)
        ReflectionHelpers.setStaticField(Installation::class.java, "instance", null)
        StandInServer.start()
        startWorkManager(this)
        AndroidCaStore.register()
        // setupService runs the service's onCreate. Its binder is then returned to every
        // bindService for VpnStateService.
        val stateService = Robolectric.setupService(VpnStateService::class.java)
        shadowOf(this).setComponentNameAndServiceForBindService(
            ComponentName(this, VpnStateService::class.java), stateService.onBind(null))
        // Last, so the app's own onCreate finds the server, WorkManager, CA store and binding
        // already in place.
        super.onCreate()
    }
}
