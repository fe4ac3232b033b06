/*
 * Declares what a custom-field widget supports: binding a field definition, setting a value,
 * showing an error and reading back the field with its value.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField

internal interface CustomFieldContract {

    fun setField(field: BeaconCustomField)
    fun setValue(customFieldValue: BeaconCustomFieldValue)
    fun showError(errorMessage: String)
    fun getFieldAndValuePair(): Pair<BeaconCustomField, BeaconCustomFieldValue>
}
