/*
 * Immutable agent record; id and image may be null, while name and initials are required.
 */
package com.melvinia.beacon.internal.model

internal data class BeaconAgent(val id: Int?,  val name: String, val initials: String, val image: String?)
