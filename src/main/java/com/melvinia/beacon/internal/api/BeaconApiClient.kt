/*
 * Implements BeaconDataSource over two Retrofit services: the UI service handles conversations,
 * threads, replies, attachments, customer identity, config, agents and custom fields, and the core
 * service handles article search, articles and suggestions. Every request reads the beacon id from
 * the global Beacon object at call time, and customer-scoped requests also read the authorization
 * header from it then, so a change of user or signature applies from the next call. Suspend
 * methods await the call and turn HTTP or transport failures into thrown exceptions, with a few
 * status codes mapped to plain values. Attachment uploads and downloads instead enqueue the call
 * and report through callbacks, and successful article responses pass their cookies to the
 * CookiePersister.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconUser
import com.melvinia.beacon.internal.common.cookies.CookiePersister
import com.melvinia.beacon.internal.core.api.BeaconApiService
import com.melvinia.beacon.internal.core.extensions.formatWithBeaconId
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.core.model.BeaconPushDevice
import com.melvinia.beacon.internal.domain.attachments.UploadCallback
import com.melvinia.beacon.internal.model.ApiTimelineEvent
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationBody
import com.melvinia.beacon.internal.model.BeaconConversationReplyBody
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomerBody
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.FormAction
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import ru.gildor.coroutines.retrofit.Result
import ru.gildor.coroutines.retrofit.awaitResponse
import ru.gildor.coroutines.retrofit.awaitResult

/**
 * Keeps no mutable state of its own. The header name and URL templates at the bottom are fixed,
 * and all identity data comes from Beacon on each call.
 */
internal class BeaconApiClient(
    private val uiApiService: BeaconUiApiService,
    private val coreApiService: BeaconApiService,
    private val cookiePersister: CookiePersister
) : BeaconDataSource {

    /**
     * Sends the attachment's multipart part and reports through callback: onSuccess with the
     * server's resource id, or onError with the failure.
     */
    override fun uploadAttachment(
        attachmentAction: AttachmentAction.UploadAttachment,
        callback: UploadCallback
    ) {
        callback.onComplete()
        // Authenticate with the email given in the action when present
        val authHeader = if (attachmentAction.email.isNotEmpty()) {
            val email = attachmentAction.email
            val signature = Beacon.signature()
            // Uses the same rule as authHeader(): the DeviceId form when the auth type is basic or
            // the signature is empty, otherwise the Signature form. The only difference is that it
            // takes the action's email instead of Beacon.email().
            if (Beacon.authType() == BeaconAuthType.basic || signature.isEmpty()) {
                "Beacon Email=$email,DeviceId=${Beacon.installId()}"
            } else {
                "Beacon Email=$email,Signature=$signature"
            }
        } else {
            authHeader()
        }

        // enqueue returns at once, and the callback methods below run later on Retrofit's callback
        // executor, which on Android is the main thread by default.
        uiApiService.uploadAttachment(
            authorization = authHeader,
            beaconId = Beacon.beaconId(),
            file = attachmentAction.attachment.part
        ).enqueue(object : Callback<ResponseBody> {

            override fun onFailure(
                call: Call<ResponseBody>,
                throwable: Throwable
            ) {
                callback.onError(throwable)
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                when {
                    response.isSuccessful -> {
                        // OkHttp header lookup ignores case. A 2xx reply that carries no such
                        // header is still reported as an error rather than a success with no id.
                        response.headers().get(
                            "Resource-Id"
                        )?.let {
                            callback.onSuccess(it)
                        } ?: callback.onError(IllegalStateException("No Resource-Id in the upload's answer"))
                    }
                    else -> callback.onError(HttpException(response))
                }
            }
        })
    }

    override suspend fun fetchUnreadCount(): Int {
        val result = uiApiService.conversationsCount(
            beaconId = Beacon.beaconId(),
            authorization = authHeader()
        ).awaitResult()
        // Only a 404 becomes 0. Any other non-2xx status rethrows the HttpException held by
        // Result.Error, and I/O or parsing failures rethrow their cause.
        return when (result) {
            is Result.Ok -> result.value.count
            // No conversations yet is reported as 404
            is Result.Error -> if (result.response.code() == 404) 0 else throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    private fun authHeader(): String {
        val email = Beacon.email()
        val signature = Beacon.signature()
        return if (Beacon.authType() == BeaconAuthType.basic || signature.isEmpty()) {
            "Beacon Email=$email,DeviceId=${Beacon.installId()}"
        } else {
            "Beacon Email=$email,Signature=$signature"
        }
    }

    /**
     * Returns one page of the customer's conversations as parsed. The page number is passed to the
     * service unchanged.
     */
    override suspend fun fetchConversations(page: Int): BeaconConversationsApi {
        val result = uiApiService.conversations(
            beaconId = Beacon.beaconId(),
            authorization = authHeader(),
            page = page
        ).awaitResult()
        // awaitResult gives Ok for a 2xx reply with a body, Error for a non-2xx reply and
        // Exception for transport or parsing failures. The last two are rethrown here and in the
        // methods below, so callers see one failure path.
        return when (result) {
            is Result.Ok -> result.value
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    /**
     * Sends only the user's name and attributes and returns just the status field of the reply.
     */
    override suspend fun identifyCustomer(user: BeaconUser): BeaconCustomerStatus {
        val result = uiApiService.identifyCustomer(
            beaconId = Beacon.beaconId(),
            authorization = authHeader(),
            body = BeaconCustomerBody(name = user.name, attributes = user.attributes)
        ).awaitResult()
        return when (result) {
            is Result.Ok -> result.value.status
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    /**
     * Posts a new conversation built from the form values, the given custom field values and the
     * user's recent activity. It returns the new conversation's id, or null when a successful
     * reply lacks the id header.
     */
    override suspend fun createConversation(
        sendMessage: FormAction.SendMessage,
        formFields: List<BeaconCustomFieldValue>,
        timelineEvents: List<TimelineEvent>
    ): String? {
        val formData = sendMessage.formFieldValues
        // Converts timeline events to their API shape. A search puts its query in both title and
        // query, and a viewed article puts its name in title and leaves query unset. The when must
        // be exhaustive, so a new TimelineEvent subtype needs its own branch here.
        val apiTimelineEvents = timelineEvents.map {
            when (it) {
                is TimelineEvent.Search -> ApiTimelineEvent(
                    type = it.type,
                    timestamp = it.timestamp,
                    title = it.query,
                    url = it.url,
                    query = it.query
                )
                is TimelineEvent.ArticleViewed -> ApiTimelineEvent(
                    type = it.type,
                    timestamp = it.timestamp,
                    title = it.name,
                    url = it.url
                )
            }
        }
        // awaitResponse does not throw on HTTP status, so the status is checked by hand. Transport
        // failures still surface as exceptions from the await.
        return uiApiService.createConversation(
            beaconId = Beacon.beaconId(),
            authorization = authHeader(),
            body = BeaconConversationBody(
                name = formData.name,
                subject = formData.subject,
                text = formData.message,
                fields = formFields,
                attachmentIds = formData.attachments,
                activity = apiTimelineEvents
            )
        ).awaitResponse().run {
            when {
                // The id of the new conversation comes back in a response header
                isSuccessful -> headers().get(resourceIdHeader)
                else -> throw HttpException(this)
            }
        }
    }

    /**
     * Searches knowledge-base articles through the core service without an authorization header.
     */
    override suspend fun searchArticles(
        query: String,
        page: Int
    ): BeaconArticleSearchApi {
        val result = coreApiService.search(
            beaconId = Beacon.beaconId(),
            query = query,
            page = page
        ).awaitResult()
        return when (result) {
            is Result.Ok -> {
                // Cookies are saved only from successful replies. An error reply leaves the stored
                // cookies as they were.
                cookiePersister.persistCookies(result.response)
                result.value
            }
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    /**
     * Posts a reply with optional attachment ids to an existing conversation. Success returns Unit
     * and any non-2xx status throws.
     */
    override suspend fun sendReply(
        conversationId: String,
        text: String,
        attachments: List<String>
    ) {
        uiApiService.sendReply(
            authorization = authHeader(),
            beaconId = Beacon.beaconId(),
            conversationId = conversationId,
            body = BeaconConversationReplyBody(
                text = text,
                attachmentIds = attachments
            )
        ).awaitResponse().run {
            if (isSuccessful.not()) {
                throw HttpException(this)
            }
        }
    }

    /**
     * Loads one article by id from the core service and, as in searchArticles, keeps its cookies
     * only on success.
     */
    override suspend fun fetchArticle(articleId: String): BeaconArticle {
        val result = coreApiService.article(
            beaconId = Beacon.beaconId(),
            articleId = articleId
        ).awaitResult()
        return when (result) {
            is Result.Ok -> {
                cookiePersister.persistCookies(result.response)
                result.value
            }
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    override suspend fun fetchArticleSuggestions(): List<BeaconArticleSuggestion> {
        // The suggestions endpoint is reached through a full URL template whose %s slot is
        // formatted with the beacon id, not through a fixed service path.
        val result = coreApiService.suggestions(
            url = suggestionsUrl.formatWithBeaconId(Beacon.beaconId())
        ).awaitResult()
        return when (result) {
            is Result.Ok -> result.value.items
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    /**
     * Fetches an attachment's bytes asynchronously and hands the raw ResponseBody to the callback,
     * which then takes over reading it.
     */
    override fun downloadAttachment(
        attachmentId: String,
        callback: BeaconDataSource.DownloadCallback
    ) {
        callback.onComplete()
        uiApiService.downloadAttachment(
            authHeader(),
            Beacon.beaconId(),
            attachmentId
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // A non-2xx reply is reduced to a generic Throwable, so the HTTP status does not
                // reach the callback. Transport failures go through onFailure with their original
                // cause.
                if (response.isSuccessful) {
                    callback.onResponse(response.body()!!)
                } else {
                    callback.onError(Throwable("Server contact failed"))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onError(t)
            }
        })
    }

    /**
     * Works like downloadAttachment, but the attachment is addressed within a conversation thread,
     * so the conversation id is sent as well.
     */
    override fun downloadThreadAttachment(
        conversationId: String,
        attachmentId: String,
        callback: BeaconDataSource.DownloadCallback
    ) {
        callback.onComplete()
        uiApiService.downloadThreadAttachment(
            authHeader(),
            Beacon.beaconId(),
            conversationId,
            attachmentId
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful) {
                    callback.onResponse(response.body()!!)
                } else {
                    callback.onError(Throwable("Server contact failed"))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onError(t)
            }
        })
    }

    /**
     * Returns one page of a conversation's threads. Both ids and the page are passed through
     * unchanged.
     */
    override suspend fun fetchThreads(
        conversationId: String,
        page: Int
    ): BeaconConversationThreadsApi {
        val result = uiApiService.conversationThreads(
            authorization = authHeader(),
            beaconId = Beacon.beaconId(),
            conversationId = conversationId,
            page = page
        ).awaitResult()
        return when (result) {
            is Result.Ok -> result.value
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    /**
     * Loads a single conversation for the current customer by id.
     */
    override suspend fun fetchConversation(conversationId: String): BeaconConversation {
        val result = uiApiService
            .conversation(
                authorization = authHeader(),
                beaconId = Beacon.beaconId(),
                conversationId = conversationId
            ).awaitResult()
        return when (result) {
            is Result.Ok -> result.value
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    /**
     * Loads the beacon configuration from a URL template filled with the beacon id. No
     * authorization header is sent, so it does not depend on the current user.
     */
    override suspend fun fetchConfig(): BeaconConfig {
        val result = uiApiService.beacon(
            beaconUrl.formatWithBeaconId(Beacon.beaconId())
        ).awaitResult()
        return when (result) {
            is Result.Ok -> result.value
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    /**
     * Registers this install's device id for updates on the conversation.
     */
    override suspend fun subscribeToConversation(conversationId: String): Boolean {
        return uiApiService.subscribeToConversation(
            authorization = authHeader(),
            beaconId = Beacon.beaconId(),
            conversationId = conversationId,
            body = BeaconPushDevice(deviceId = Beacon.installId())
        ).awaitResponse()
            .run {
                // A 2xx reply gives true and a 404 gives false, so callers can treat a missing
                // conversation as "not subscribed". Every other status throws HttpException.
                when {
                    isSuccessful -> true
                    code() == 404 -> false
                    else -> throw HttpException(this)
                }
            }
    }

    /**
     * Fetches the beacon's agents from a full URL template and returns only the items list,
     * without an authorization header.
     */
    override suspend fun fetchAgents(): List<BeaconAgent> {
        val result = uiApiService.agents(agentsUrl.formatWithBeaconId(Beacon.beaconId())).awaitResult()
        return when (result) {
            is Result.Ok -> result.value.items
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    override suspend fun deleteAttachment(attachmentId: String) {
        // Deletes an uploaded attachment. A non-2xx response throws.
        uiApiService.deleteAttachment(
            authHeader(),
            Beacon.beaconId(),
            attachmentId
        ).awaitResponse()
            .run {
                if (isSuccessful.not()) throw HttpException(this)
            }
    }

    /**
     * Fetches the beacon's custom field definitions with only the beacon id, without an
     * authorization header.
     */
    override suspend fun fetchCustomFields(): List<BeaconCustomField> {
        val result = uiApiService.customFields(Beacon.beaconId()).awaitResult()
        return when (result) {
            is Result.Ok -> result.value.items
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }
    }

    /**
     * Read by createConversation. Because OkHttp matches header names without regard to case, this
     * finds the same header that uploadAttachment looks up as "Resource-Id".
     */
    private val resourceIdHeader = "Resource-ID"
    /**
     * Each template holds one %s slot, and callers fill it through formatWithBeaconId with
     * Beacon.beaconId().
     */
    private val suggestionsUrl = "https://beacon-cdn.example/v1/%s/docs/suggestions"
    private val agentsUrl = "https://beacon-cdn.example/v1/%s/agents"
    private val beaconUrl = "https://beacon-cdn.example/v1/%s"
}
