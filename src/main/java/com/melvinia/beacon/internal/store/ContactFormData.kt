package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField

/**
 * What the contact form holds; attachments are the uploaded attachments' ids.
 */
internal data class ContactFormData(
    val name: String,
    val subject: String,
    val message: String,
    val email: String,
    val customFields: Map<BeaconCustomField, BeaconCustomFieldValue?>,
    val attachments: List<String>
)
