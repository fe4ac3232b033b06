/*
 * Immutable message fields: body, author, timestamp string and attachment list.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconThreadUI(
    val body: String,
    val author: BeaconThreadAuthor,
    val createdAt: String,
    val attachments: List<BeaconAttachment>
)
