package com.melvinia.beacon.internal.model

/**
 * The first or last thread of a conversation as the list shows it.
 */
internal data class BeaconConversationThreadPreview(
    val createdBy: BeaconPreviousMessageCreatedBy?,
    val preview: String,
    val createdAt: String
)
