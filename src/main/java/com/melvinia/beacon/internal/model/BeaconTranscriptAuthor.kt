/*
 * Immutable transcript author identified by numeric id and type string.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconTranscriptAuthor(
    val id: Int,
    val type: String
) {
    /**
     * Exact, case-sensitive match; any other type string gives false.
     */
    val isSelf get() = "self" == type
}
