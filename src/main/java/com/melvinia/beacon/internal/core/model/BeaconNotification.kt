/*
 * Builds a notification from a string map by copying six fixed keys into matching fields.
 */
package com.melvinia.beacon.internal.core.model

data class BeaconNotification(
    val action: String,
    val conversationId: String,
    val title: String,
    val mailboxId: String,
    val messageId: String,
    val body: String) {

    companion object {
        /**
         * Every key is required: a missing one makes its !! throw NullPointerException, so partial
         * maps are rejected.
         */
        fun from(data: Map<String, String>) = BeaconNotification(
            data["twi_action"]!!,
            data["conversationId"]!!,
            data["twi_title"]!!,
            data["mailboxId"]!!,
            data["twi_message_id"]!!,
            data["twi_body"]!!)
    }
}
