/*
 * Result of checking the contact form: one flag per required text field, plus the custom fields
 * still empty.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconCustomField

/**
 * The contact form's required fields that are still empty.
 */
internal data class MissingFields(
    val name: Boolean,
    val subject: Boolean,
    val message: Boolean,
    val email: Boolean,
    val customFields: List<BeaconCustomField>
) {
    /**
     * True only when no flag is set and no custom field is listed.
     */
    val isValid: Boolean
        get() = !name && !subject && !message && !email && customFields.isEmpty()

    fun missingCustomFields(): List<BeaconCustomField> = customFields
}
