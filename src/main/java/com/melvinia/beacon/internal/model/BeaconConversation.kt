/*
 * Immutable conversation record combining a subject and thread count with thread previews, agents
 * and threads.
 */
package com.melvinia.beacon.internal.model

/**
 * firstThread is required, but lastThread may be null.
 */
internal data class BeaconConversation(
    val id: String,
    val threadCount: Int,
    val subject: String,
    val firstThread: BeaconConversationThreadPreview,
    val lastThread: BeaconConversationThreadPreview?,
    val agents: List<BeaconConversationParticipant>,
    val threads: List<BeaconConversationThread>
)
