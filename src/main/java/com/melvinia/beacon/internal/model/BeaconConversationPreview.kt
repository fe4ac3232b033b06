/*
 * Summarises a conversation by id, thread count, subject and agents, with a required first thread
 * and a nullable last thread.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconConversationPreview(
    val id: String,
    val threadCount: Int,
    val subject: String,
    val firstThread: BeaconConversationThreadPreview,
    val lastThread: BeaconConversationThreadPreview?,
    val agents: List<BeaconConversationParticipant>
)
