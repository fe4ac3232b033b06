/*
 * Passes reply sending and conversation subscription straight to a BeaconDataSource, adding no
 * logic; its IOException reaches the caller.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import com.melvinia.beacon.internal.ParameterizedLazy
import com.melvinia.beacon.internal.api.BeaconDataSource
import java.io.IOException

internal class ReplyRepository(private val apiClient: BeaconDataSource) {

    @Throws(IOException::class)
    suspend fun sendReply(conversationId: String, message: String, attachments: List<String>) {
        // Arguments go through unchanged, so an empty message or attachment list reaches the data
        // source as given.
        apiClient.sendReply(conversationId, message, attachments)
    }

    @Throws(IOException::class)
    suspend fun subscribeToConversation(conversationId: String) {
        apiClient.subscribeToConversation(conversationId)
    }

    // Creates the repository lazily from the API client it is given.
    companion object : ParameterizedLazy<ReplyRepository, BeaconDataSource>(::ReplyRepository)
}
