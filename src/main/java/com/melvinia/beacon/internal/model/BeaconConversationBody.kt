/*
 * Bundles a name, subject, text, custom field values, attachment ids and timeline events into one
 * immutable value.
 */
package com.melvinia.beacon.internal.model

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue

internal data class BeaconConversationBody(
    val name: String,
    val subject: String,
    val text: String,
    val fields: List<BeaconCustomFieldValue>,
    val attachmentIds: List<String>,
    val activity: List<ApiTimelineEvent>
)
