package com.melvinia.beacon.internal.model

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue

/**
 * The value of a custom field that was left empty; equal to every other such value.
 */
internal fun emptyCustomFieldValue() = BeaconCustomFieldValue(-1, "")
