/*
 * Models one thread with id, creation-time string, customer-viewed flag, body, creator,
 * attachments, type and a nullable transcript.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconConversationThread(
    val id: String,
    val createdAt: String,
    val customerViewed: Boolean,
    val body: String,
    val createdBy: BeaconPreviousMessageCreatedBy,
    val attachments: List<BeaconAttachment>,
    val type: BeaconConversationType,
    val transcript: BeaconTranscript?
)
