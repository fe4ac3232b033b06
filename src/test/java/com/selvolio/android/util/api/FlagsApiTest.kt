package com.selvolio.android.util.api

import com.selvolio.android.util.FlagsPersister
import com.selvolio.android.host.waitFor
import com.selvolio.server.StandInServer
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlagsApiTest {
    @get:Rule val standIn = StandInServer.Rule()

    @Test fun flagsAreStoredAndAnErrorStatusKeepsThem() {
        val app = RuntimeEnvironment.getApplication()
        val persister = FlagsPersister(app)

        FlagsApi(app).persistFlags()
        waitFor { persister.read().isNotEmpty() }
        assertEquals(setOf("com.android.vending", "com.example.banking"), persister.read().toSet())

        val client = OkHttpClient()
        FlagsApi(app, "https://api-host.example/gen2/no-such-route?udid=x", client).persistFlags()
        waitFor { client.dispatcher().runningCallsCount() == 0 }
        assertEquals(setOf("com.android.vending", "com.example.banking"), persister.read().toSet())
    }
}
