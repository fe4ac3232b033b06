/*
 * Immutable attachment metadata: id, creation time, MIME type and filename, all non-null strings.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconAttachment(
    val id: String,
    val createdAt: String,
    val mimeType: String,
    val filename: String
)
