/*
 * Describes a participant by name, initials and a nullable image string.
 */
package com.melvinia.beacon.internal.model

data class BeaconConversationParticipant(val name: String, val initials: String, val image: String?)
