package com.melvinia.beacon.internal.model

/**
 * A custom field of the contact form; only dropdown fields carry options.
 */
internal data class BeaconCustomField(
    val id: Int,
    val name: String,
    val required: Boolean,
    val type: BeaconCustomFieldType,
    val options: List<BeaconCustomFieldOption>?
)

/**
 * One choice among a dropdown field's options.
 */
internal data class BeaconCustomFieldOption(val id: Int, val label: String)
