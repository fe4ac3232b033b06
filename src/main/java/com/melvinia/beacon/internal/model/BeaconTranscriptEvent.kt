package com.melvinia.beacon.internal.model

/**
 * One line of a chat transcript.
 */
internal data class BeaconTranscriptEvent(
    val body: String,
    val createdAt: String,
    val author: BeaconTranscriptAuthor
)
