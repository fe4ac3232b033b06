/*
 * Message author is either the singleton Self or a Customer with display details.
 */
package com.melvinia.beacon.internal.model

internal sealed class BeaconThreadAuthor {
    object Self : BeaconThreadAuthor()
    data class Customer(val initials: String, val name: String, val image: String?) :
        BeaconThreadAuthor()
}
