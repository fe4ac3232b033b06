/*
 * Checks the request body that BeaconApiClient.createConversation sends, without a network. The
 * OkHttp interceptor records each request in sent and answers every call with 201 and a
 * Resource-ID header. The client returns that header as the new conversation's id. The test then
 * parses the recorded JSON body and checks the form fields, the attachment id and the titles of
 * the timeline events.
 */
package com.melvinia.beacon.internal.api

import android.os.Looper
import com.melvinia.beacon.internal.common.cookies.CookiePersister
import com.melvinia.beacon.internal.common.cookies.SharedPrefsCookieDatastore
import com.melvinia.beacon.internal.core.api.BeaconApiService
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.ContactFormData
import com.melvinia.beacon.internal.store.FormAction
import kotlinx.coroutines.experimental.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class BeaconApiClientTest {
    private val sent = AtomicReference<Request>()
    /**
     * The interceptor never calls chain.proceed, so no request goes out. The body is empty, so
     * only the header carries the id.
     */
    private val http = OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
        sent.set(chain.request())
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(201).message("Created")
            .header("Resource-ID", "c-9").body(ResponseBody.create(null, "")).build()
    }).build()
    private val client = BeaconApiClient(
        BeaconUiApiService.create(http), BeaconApiService.create(http),
        CookiePersister(SharedPrefsCookieDatastore(RuntimeEnvironment.getApplication()))
    )

    @Test
    fun aNewConversationSendsEachFieldUnderItsOwnName() {
        val form = ContactFormData("Ann", "VPN drops", "It disconnects", "ann@mail.example", emptyMap(), listOf("a-1"))
        val events = listOf(TimelineEvent.Search("dns"), TimelineEvent.ArticleViewed("Setup"))

        // c-9 comes from the Resource-ID header that the interceptor sets.
        assertEquals("c-9", await { client.createConversation(FormAction.SendMessage(form), emptyList(), events) })

        // The request body is written into an okio Buffer and parsed as UTF-8 JSON; the !! expects
        // the request to carry a body.
        val body = JSONObject(Buffer().also { sent.get().body()!!.writeTo(it) }.readUtf8())
        assertEquals(listOf("Ann", "VPN drops", "It disconnects", "a-1"),
            listOf(body.getString("name"), body.getString("subject"), body.getString("text"),
                body.getJSONArray("attachmentIds").getString(0)))
        // The activity array keeps the order of the events: Search first, then ArticleViewed.
        val activity = body.getJSONArray("activity")
        assertEquals(listOf("dns", "Setup"), listOf(activity.getJSONObject(0).getString("title"),
            activity.getJSONObject(1).getString("title")))
    }

    /** Retrofit answers on the main looper, so the call runs off it while the test idles the looper. */
    private fun <T> await(block: suspend () -> T): T {
        val result = AtomicReference<Any?>()
        // A Throwable is stored in place of the value and rethrown on the test thread. A failure
        // in the call therefore fails the test instead of ending only the worker.
        val thread = Thread { result.set(try { runBlocking { block() } } catch (t: Throwable) { t }) }
        thread.start()
        // The test thread runs the main looper's queued work every 5 ms for as long as the worker
        // is alive.
        while (thread.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        (result.get() as? Throwable)?.let { throw it }
        // The cast is unchecked because the value was stored as Any?. A wrong T fails only where
        // the result is used.
        @Suppress("UNCHECKED_CAST")
        return result.get() as T
    }
}
