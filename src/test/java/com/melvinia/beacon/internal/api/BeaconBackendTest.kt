/*
 * Runs BeaconApiClient and CoreApiClient against the server of the StandInServer rule. The OkHttp
 * client is built with the docs cookie interceptor and the user-agent interceptor. resultOf runs
 * each suspend call in a FutureTask on its own thread while waitFor waits. For the callback APIs,
 * a local var is set in the callback and waitFor polls it. The messaging test depends on its call
 * order: the unread count is read before any conversation exists and again after a reply.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconPreferences
import com.melvinia.beacon.internal.common.cookies.CookiePersister
import com.melvinia.beacon.internal.common.cookies.SharedPrefsCookieDatastore
import com.melvinia.beacon.internal.core.api.BeaconApiService
import com.melvinia.beacon.internal.core.api.BeaconOkHttpClientBuilder
import com.melvinia.beacon.internal.core.api.CoreApiClient
import com.melvinia.beacon.internal.core.api.UserAgentInterceptor
import com.melvinia.beacon.internal.core.api.cookies.DocsCookieInterceptor
import com.melvinia.beacon.internal.domain.attachments.UploadCallback
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.ContactFormData
import com.melvinia.beacon.internal.store.FormAction
import com.selvolio.android.host.waitFor
import com.selvolio.android.service.VpnMessagingService
import com.selvolio.server.StandInServer
import kotlinx.coroutines.experimental.runBlocking
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.FutureTask

/** The support backend's routes, through BeaconApiClient and CoreApiClient, wired as DefaultComponentProvider wires them, for the app's beacon. */
@RunWith(RobolectricTestRunner::class)
class BeaconBackendTest {
    /**
     * The rule's server holds the conversations and push tokens that the tests read back.
     */
    @get:Rule val standIn = StandInServer.Rule()
    private val app = RuntimeEnvironment.getApplication()
    private val cookies = SharedPrefsCookieDatastore(app)
    /**
     * Lazy, so the client is first built in the test body, when the rule is already applied.
     */
    private val http by lazy {
        BeaconOkHttpClientBuilder().withCookieInterceptor(DocsCookieInterceptor(cookies))
                .withUserAgentInterceptor(UserAgentInterceptor(app)).build()
    }
    private val client by lazy {
        BeaconApiClient(BeaconUiApiService.create(http), BeaconApiService.create(http), CookiePersister(cookies))
    }

    @Test
    fun configAgentsAndContactFormFields() {
        // The expected names, initials and field lists are the ones the rule's server serves.
        assertEquals("Selvolio Support", resultOf { client.fetchConfig() }.name)
        assertEquals(listOf("AQ", "BO"), resultOf { client.fetchAgents() }.map { it.initials })
        assertEquals(listOf("Device model", "Problem", "What happened"), resultOf { client.fetchCustomFields() }.map { it.name })
    }

    @Test
    fun docsSearchArticleAndSuggestions() {
        assertEquals(listOf("a1"), resultOf { client.searchArticles("vpn region", 1) }.items.map { it.id })
        val article = resultOf { client.fetchArticle("a1") }
        assertEquals(listOf("a2"), article.related.map { it.id })
        // linkedArticleIds maps each link found in the article to the id of the article it points
        // at.
        assertEquals(mapOf("https://docs.example/article/a3" to "a3"), article.linkedArticleIds)
        assertEquals(listOf("a1", "a2", "l1"), resultOf { client.fetchArticleSuggestions() }.map { it.suggestion.id })
        // CoreApiClient is built directly on a second BeaconApiService and must give three
        // suggestions, matching the three ids above.
        assertEquals(3, resultOf { CoreApiClient(BeaconApiService.create(http)).getSuggestions() }.size)
    }

    @Test
    fun messageConversationsAndReplies() {
        // Zero before anything is sent. It reads 1 after the reply further down.
        assertEquals(0, resultOf { client.fetchUnreadCount() })
        val message = ContactFormData("Al Bo", "VPN fails", "It won't connect", Beacon.email(), emptyMap(), emptyList())
        // The !! asserts that createConversation returned an id.
        val id = resultOf { client.createConversation(FormAction.SendMessage(message), emptyList(), emptyList()) }!!
        resultOf { client.sendReply(id, "Still failing", emptyList()) }

        assertEquals(listOf("VPN fails"), resultOf { client.fetchConversations(1) }.items.map { it.subject })
        // threadCount counts the first message and the reply.
        assertEquals(2, resultOf { client.fetchConversation(id) }.threadCount)
        // Threads come newest first: the reply, then the original message.
        assertEquals(listOf("Still failing", "It won't connect"), resultOf { client.fetchThreads(id, 1) }.items.map { it.body })
        assertEquals(1, resultOf { client.fetchUnreadCount() })
        assertEquals(true, resultOf { client.subscribeToConversation(id) })
        // Identifying the stored beacon user is expected to report CREATED.
        assertEquals(BeaconCustomerStatus.CREATED, resultOf { client.identifyCustomer(BeaconPreferences(app).beaconUser) })
    }

    @Test
    fun attachmentIsUploadedDownloadedAndSentWithAMessage() {
        val bytes = byteArrayOf(1, 2, 3, 0, -1)
        val part = MultipartBody.Part.createFormData("file", "shot.png", RequestBody.create(MediaType.parse("image/png"), bytes))
        var uploaded: String? = null
        // uploadAttachment reports through the callback instead of suspending. onError rethrows on
        // the callback's thread.
        client.uploadAttachment(AttachmentAction.UploadAttachment(1, Attachment("shot.png", 5, "", part), Beacon.email()),
                object : UploadCallback {
                    override fun onComplete() {}
                    override fun onSuccess(attachmentId: String) { uploaded = attachmentId }
                    override fun onError(throwable: Throwable) = throw throwable
                })
        // The callback sets uploaded on another thread, so waitFor polls until it is set.
        waitFor { uploaded != null }

        var downloaded: ByteArray? = null
        client.downloadAttachment(uploaded!!, object : BeaconDataSource.DownloadCallback {
            override fun onResponse(body: ResponseBody) { downloaded = body.bytes() }
            override fun onError(error: Throwable) = throw error
            override fun onComplete() {}
        })
        waitFor { downloaded != null }
        // The downloaded bytes must equal the uploaded ones in order.
        assertEquals(bytes.toList(), downloaded!!.toList())

        val message = ContactFormData("Al Bo", "Screenshot", "See the picture", Beacon.email(), emptyMap(), listOf(uploaded!!))
        val id = resultOf { client.createConversation(FormAction.SendMessage(message), emptyList(), emptyList()) }!!
        // single() also checks that the new conversation has exactly one thread.
        val thread = resultOf { client.fetchThreads(id, 1) }.items.single()
        assertEquals(listOf("shot.png"), thread.attachments.map { it.filename })
    }

    @Test
    fun aNewPushTokenIsRegisteredForTheDevice() {
        // onNewToken on a Robolectric-built VpnMessagingService is expected to register the token
        // with the server under the install id.
        Robolectric.setupService(VpnMessagingService::class.java).onNewToken("token-1")
        // pushTokens is keyed by install id.
        waitFor { Beacon.installId() in standIn.server.pushTokens }
        val device = standIn.server.pushTokens.getValue(Beacon.installId())
        // The stored device record carries the app's package name as appId and the new token.
        assertEquals(listOf(app.packageName, "token-1"), listOf(device.getString("appId"), device.getString("token")))
    }

    /** Retrofit answers on the main looper, so the call runs off it while the main looper runs. */
    private fun <T> resultOf(call: suspend () -> T): T {
        // FutureTask keeps the value or the exception. task.get rethrows an exception wrapped in
        // ExecutionException.
        val task = FutureTask { runBlocking { call() } }
        Thread(task).start()
        // The test thread stays in waitFor while the worker thread blocks in runBlocking.
        waitFor { task.isDone }
        return task.get()
    }
}
