/*
 * Immutable attachment record with an integer id, a nullable mimeTypeAt and a filename.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconConversationAttachment(
    val id: Int,
    val mimeTypeAt: String?,
    val filename: String
)
