/*
 * Immutable value pairing a customer name with string-keyed string attributes.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconCustomerBody(
    val name: String,
    val attributes: Map<String, String>
)
