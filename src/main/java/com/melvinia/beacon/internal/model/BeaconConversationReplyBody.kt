/*
 * Pairs reply text with a list of attachment id strings.
 */
package com.melvinia.beacon.internal.model

data class BeaconConversationReplyBody(val text: String, val attachmentIds: List<String>)
