/*
 * Declares the suspending data operations the Beacon code uses for conversations, threads,
 * articles, article suggestions, configuration, unread count, agents and custom fields. Every
 * method carries @Throws(IOException::class), so Java callers must handle the checked exception.
 * Paged lists take a page number, and single items are looked up by a string id.
 */
package com.melvinia.beacon.internal.repository

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField

import java.io.IOException

internal interface BeaconRepository {
    @Throws(IOException::class)
    suspend fun getConversations(page: Int): BeaconConversationsApi
    @Throws(IOException::class)
    suspend fun searchArticles(query: String, page: Int): BeaconArticleSearchApi
    @Throws(IOException::class)
    suspend fun getArticle(id: String): BeaconArticle
    @Throws(IOException::class)
    suspend fun getArticleSuggestions(): List<BeaconArticleSuggestion>
    /**
     * Threads are paged within one conversation, so both the conversation id and the page are
     * required.
     */
    @Throws(IOException::class)
    suspend fun getConversationThreads(conversationId: String, page: Int): BeaconConversationThreadsApi
    @Throws(IOException::class)
    suspend fun getConversation(id: String): BeaconConversation
    @Throws(IOException::class)
    suspend fun getConfig(): BeaconConfig
    @Throws(IOException::class)
    suspend fun getUnreadCount(): Int
    @Throws(IOException::class)
    suspend fun getAgents(): List<BeaconAgent>
    /**
     * The shown implementation returns an empty list without calling its data source when custom
     * fields are disabled.
     */
    @Throws(IOException::class)
    suspend fun getCustomFields(): List<BeaconCustomField>
}
