/*
 * Immutable value for a related article: id, name, url and preview text.
 */
package com.melvinia.beacon.internal.core.model

internal data class BeaconRelatedArticle(
    val id: String,
    val name: String,
    val url: String,
    val preview: String
)
