package com.melvinia.beacon.internal.model

/**
 * The contact form's custom fields.
 */
internal data class BeaconCustomFieldApi(val items: List<BeaconCustomField>)
