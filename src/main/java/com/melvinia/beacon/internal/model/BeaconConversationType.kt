package com.melvinia.beacon.internal.model

/**
 * A thread written by the customer, an agent's message, or a chat transcript.
 */
internal enum class BeaconConversationType {
    customer,
    message,
    chat
}
