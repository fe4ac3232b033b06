/*
 * Follows the flags list end to end. Building MainActivity fetches the flags, which FlagsPersister
 * stores. Starting CharonVpnService with a flagged package installed must keep that package out of
 * the tunnel. A failed fetch must leave the stored list as it was.
 * ShadowVpnServiceBuilder.disallowed collects the packages the service excluded, so it is cleared
 * before the start.
 */
package com.selvolio.android.util.api

import android.content.pm.PackageInfo
import com.selvolio.android.host.ShadowVpnServiceBuilder
import com.selvolio.android.host.waitFor
import com.selvolio.android.logic.CharonVpnService
import com.selvolio.android.ui.MainActivity
import com.selvolio.android.util.FlagsPersister
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class FlagsApiTest {

    @Test fun theMainScreenStoresTheFlagsTheVpnKeepsTheirAppsOutAndAnErrorKeepsThem() {
        val app = RuntimeEnvironment.getApplication()
        val persister = FlagsPersister(app)
        val flagged = setOf("com.android.vending", "com.example.banking")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The fetch is asynchronous, so this polls until something has been stored.
        waitFor { persister.read().isNotEmpty() }
        assertEquals(flagged, persister.read().toSet())

        // The VPN keeps the flagged apps that are installed out of the tunnel.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.banking" })
        ShadowVpnServiceBuilder.disallowed.clear()
        ShadowVpnService.setPrepareResult(null)
        CharonVpnService.start(app)
        val started = generateSequence { shadowOf(app).nextStartedService }
                .first { it.component?.className == CharonVpnService::class.java.name }
        // Created and started directly from the queued intent, as the system would.
        Robolectric.buildService(CharonVpnService::class.java, started).create().startCommand(0, 1)
        waitFor { "com.example.banking" in ShadowVpnServiceBuilder.disallowed }

        val client = OkHttpClient()
        // The request targets a route that does not exist, so it fails.
        FlagsApi(app, "https://api-host.example/gen2/no-such-route?udid=x", client).persistFlags()
        // Waits until the dispatcher has no running calls, so the failed call has finished before
        // the list is read.
        waitFor { client.dispatcher().runningCallsCount() == 0 }
        assertEquals(flagged, persister.read().toSet())
    }
}
