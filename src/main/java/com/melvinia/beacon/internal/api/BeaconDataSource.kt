/*
 * Declares the data operations the Beacon UI relies on: configuration, agents, custom fields,
 * customer identification, article search and suggestions, paged conversations and threads,
 * replies, push subscription and attachments. Fifteen of its methods are suspend functions that
 * hand back their result directly. Uploading and both downloads are plain functions that report
 * through UploadCallback or DownloadCallback instead.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.BeaconUser
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.domain.attachments.UploadCallback
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.FormAction
import okhttp3.ResponseBody

internal interface BeaconDataSource {
  suspend fun fetchConfig(): BeaconConfig
  suspend fun fetchAgents(): List<BeaconAgent>
  suspend fun fetchCustomFields(): List<BeaconCustomField>

  /** Customer **/

  suspend fun identifyCustomer(user: BeaconUser): BeaconCustomerStatus

  /** Suggestions **/

  suspend fun searchArticles(query: String, page: Int): BeaconArticleSearchApi
  /**
   * Looks up one article by id, unlike searchArticles, which pages through results for a query.
   */
  suspend fun fetchArticle(articleId: String): BeaconArticle
  suspend fun fetchArticleSuggestions(): List<BeaconArticleSuggestion>

  /** Conversations **/

  suspend fun fetchConversations(page: Int): BeaconConversationsApi
  suspend fun fetchConversation(conversationId: String): BeaconConversation
  /**
   * Threads are paged apart from the conversation itself, so showing a conversation and its
   * messages takes two calls.
   */
  suspend fun fetchThreads(conversationId: String, page: Int): BeaconConversationThreadsApi
  /**
   * Sends the form message together with its custom field values and timeline events; the result
   * is nullable, so callers must handle a null string.
   */
  suspend fun createConversation(
    message: FormAction.SendMessage,
    customFieldValues: List<BeaconCustomFieldValue>,
    timelineEvents: List<TimelineEvent>
  ): String?

  suspend fun fetchUnreadCount(): Int

  /** Push Notification Devices **/

  suspend fun subscribeToConversation(conversationId: String): Boolean?
  suspend fun deleteAttachment(attachmentId: String)

  /** Attachment **/

  suspend fun sendReply(
    conversationId: String,
    text: String,
    attachments: List<String>
  )

  /**
   * Not a suspend function, so progress and outcome reach the caller only through the callback.
   */
  fun uploadAttachment(action: AttachmentAction.UploadAttachment, callback: UploadCallback)

  /**
   * Carries a download's outcome: onResponse receives the raw body and onError the failure, while
   * onComplete is a separate signal.
   */
  interface DownloadCallback {
    fun onResponse(body: ResponseBody)
    fun onError(error: Throwable)
    fun onComplete()
  }

  fun downloadAttachment(
    attachmentId: String,
    callback: DownloadCallback
  )

  /**
   * Same callback contract as downloadAttachment, but the attachment is addressed within a
   * conversation.
   */
  fun downloadThreadAttachment(
    conversationId: String,
    attachmentId: String,
    callback: DownloadCallback
  )
}
