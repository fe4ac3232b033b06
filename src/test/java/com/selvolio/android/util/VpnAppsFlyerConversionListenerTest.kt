package com.selvolio.android.util

import android.content.Context
import com.appsflyer.AppsFlyerLib
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VpnAppsFlyerConversionListenerTest {
    /** Tracking as VpnApplication starts it ends in the decompiled AppsFlyerLib$1 failure path, which saves the empty attribution. */
    @Test
    fun noAttributionIsSavedThroughTheFailurePath() {
        val app = RuntimeEnvironment.getApplication()
        AppsFlyerLib.getInstance().init("key", VpnAppsFlyerConversionListener(), app)
        AppsFlyerLib.getInstance().startTracking(app)
        val saved = app.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getString("deeplinkAttribution", null)
        // Empty JSON, not null: the failure path did save, and saved no attribution fields.
        assertEquals("{}", saved)
    }
}
