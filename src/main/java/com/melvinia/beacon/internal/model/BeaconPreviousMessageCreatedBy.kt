/*
 * Immutable record of who created a previous message, with optional image.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconPreviousMessageCreatedBy(
    val type: String,
    val name: String,
    val initials: String,
    val image: String?
) {
    /**
     * Exact, case-sensitive match on "self"; "Self" or "SELF" yields false.
     */
    val isSelf get() = "self" == type
}
