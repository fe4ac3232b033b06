/*
 * Builds and refreshes the form's custom field views from a form state. updateState acts only on
 * Form states. When custom fields are enabled and present, it builds one view per field the first
 * time, picking a date, dropdown or plain text view by field type and prefilling any stored value.
 * It then marks missing fields with a required error. Otherwise it removes all views and hides
 * itself. fieldViews maps field id to view and is what getFieldValues reads.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldType
import com.melvinia.beacon.internal.store.FormViewState
import com.melvinia.beacon.ui.R

internal class BeaconFormCustomFieldsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * An empty map is the signal that views still need building, so it must be cleared whenever
     * the views are removed.
     */
    private val fieldViews = mutableMapOf<Int, CustomFieldContract>()

    fun updateState(
        state: FormViewState,
        dataValueChanged: () -> (Unit)
    ) {
        if (state is FormViewState.Form) {
            // Positional destructuring binds by component order of Form, so reordering that
            // class's properties would silently bind the wrong values here.
            val (_, customFields, formOptions, _, missingFields, _, prefill) = state
            val customFieldsEnabled = formOptions.customFieldsEnabled
            val missingFieldsList = missingFields.missingCustomFields()
            val customFieldValues = prefill.customFieldValues

            if (
                customFieldsEnabled &&
                customFields.isNotEmpty()
            ) {
                //only init once
                if (fieldViews.isEmpty()) {
                    // Later calls with a different field list do not rebuild, and their
                    // dataValueChanged is ignored because each view keeps the listener from the
                    // first call.
                    customFields.forEach { field ->
                        val fieldView: CustomFieldContract = when (field.type) {
                            BeaconCustomFieldType.date -> {
                                DateCustomFieldView(context = context, dataValueChangedListener = dataValueChanged)
                                    .apply { id = ViewCompat.generateViewId() }
                            }
                            BeaconCustomFieldType.dropdown -> {
                                DropdownCustomFieldView(context = context, dataValueChangedListener = dataValueChanged)
                                    .apply { id = ViewCompat.generateViewId() }
                            }
                            else -> {
                                CustomFieldView(context = context, dataValueChangedListener = dataValueChanged)
                                    .apply { id = ViewCompat.generateViewId() }
                            }

                        }
                        // Runs before setField; setValue does not read customField, so this works,
                        // but it fires dataValueChanged once per prefilled field during
                        // construction.
                        bindInitialValue(fieldView, field.id, customFieldValues[field.id])

                        // Every branch creates a View subclass, so this cast holds.
                        addView(fieldView as View)
                        fieldView.setField(field)
                        // A duplicate field id would overwrite the earlier map entry while both
                        // views stay added.
                        fieldViews[field.id] = fieldView
                    }
                }
                // Errors are reapplied on each updateState that reports missing fields; ids with
                // no view are skipped by the safe call.
                if (missingFieldsList.isNotEmpty()) {
                    missingFieldsList.forEach { missingField ->
                        fieldViews[missingField.id]?.showError(resources.getString(R.string.hs_beacon_message_error_field_required))
                    }
                }
                this.show()
            } else {
                // Clearing the map with the views lets the next enabled state rebuild from
                // scratch.
                removeAllViews()
                fieldViews.clear()
                this.hide()
            }
        }
    }

    private fun bindInitialValue(
        fieldView: CustomFieldContract,
        fieldId: Int,
        prefillValue: String?
    ) {
        val initialValue = prefillValue
        // Null, empty or whitespace-only prefills are skipped, leaving the view's empty default.
        if (!initialValue.isNullOrBlank()) {
            fieldView.setValue(BeaconCustomFieldValue(fieldId, initialValue))
        }
    }

    /**
     * Yields one pair per view, keyed by field; fields never set map to the empty value.
     */
    fun getFieldValues(): Map<BeaconCustomField, BeaconCustomFieldValue> =
        fieldViews.values.associate { it.getFieldAndValuePair() }
}
