/*
 * Implements the repository by handing each request to the data source and returning its result
 * unchanged. Only two methods do more. getConfig also stores a valid config in the datastore and
 * applies its display colour to the shared colour scheme. getCustomFields first checks the stored
 * contact form options and may skip the call. Exceptions from the data source pass through to the
 * caller.
 */
package com.melvinia.beacon.internal.repository

import android.graphics.Color

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.BeaconDataSource
import com.melvinia.beacon.internal.common.ColorScheme
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.invalidBeacon
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField

internal class BeaconRepositoryImpl(
    private val apiClient: BeaconDataSource,
    private val datastore: BeaconDatastore,
    private val beaconColours: ColorScheme
) : BeaconRepository {

    override suspend fun getConfig(): BeaconConfig {
        val beaconConfig = apiClient.fetchConfig()

        when (beaconConfig) {
            // The when branch matches by equality, so a config equal to invalidBeacon() is neither
            // stored nor allowed to change colours.
            invalidBeacon() -> Unit
            else -> {
                // The config is saved before its colour is parsed. If Color.parseColor throws
                // IllegalArgumentException on an unrecognised colour string, the config is already
                // stored.
                datastore.setBeaconConfig(beaconConfig)
                beaconColours.setPrimaryColor(Color.parseColor(beaconConfig.display.color), null)
            }
        }

        // An invalid config is returned as well, so callers must detect it themselves.
        return beaconConfig
    }

    override suspend fun getConversations(page: Int): BeaconConversationsApi {
        return apiClient.fetchConversations(page)
    }
    override suspend fun searchArticles(query: String, page: Int): BeaconArticleSearchApi {
        return apiClient.searchArticles(query, page)
    }

    override suspend fun getArticle(id: String): BeaconArticle {
        return apiClient.fetchArticle(id)
    }

    override suspend fun getArticleSuggestions(): List<BeaconArticleSuggestion> {
        return apiClient.fetchArticleSuggestions()
    }

    override suspend fun getConversationThreads(conversationId: String, page: Int): BeaconConversationThreadsApi {
        return apiClient.fetchThreads(conversationId, page)
    }

    override suspend fun getConversation(id: String): BeaconConversation {
        return apiClient.fetchConversation(id)
    }

    override suspend fun getUnreadCount(): Int {
        return apiClient.fetchUnreadCount()
    }

    override suspend fun getAgents(): List<BeaconAgent> {
        return apiClient.fetchAgents()
    }

    override suspend fun getCustomFields(): List<BeaconCustomField> {
        // The result depends on the contact form options last saved in the datastore, not on the
        // server's current state.
        return if (datastore.contactFormOptions.customFieldsEnabled) {
            apiClient.fetchCustomFields()
        } else emptyList()
    }
}
