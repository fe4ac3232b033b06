/*
 * Renders one custom field as a text input inside a TextInputLayout inflated from a single-line
 * layout. setField must be called first: it stores the field, builds the hint, picks the input
 * type from the field type and registers the text listener. Each edit replaces the held value with
 * a new one keyed by the field id, clears any error once text is present and notifies the owner
 * through dataValueChangedListener. getFieldAndValuePair reads the lateinit field, so calling it
 * before setField throws.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.core.extensions.toSpannableStringBuilder
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldType
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R

internal class CustomFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val dataValueChangedListener: () -> Unit
) : FrameLayout(context, attrs, defStyleAttr), CustomFieldContract {

    /**
     * Lazy because property initializers run before the init block inflates the layout, so an
     * eager lookup would find nothing; the !! fails fast if the layout lacks these ids.
     */
    private val inputLayout by lazy { findViewById<TextInputLayout>(R.id.custom_field_input_layout)!! }
    private val editText by lazy { findViewById<EditText>(R.id.custom_field_text)!! }

    private lateinit var customField: BeaconCustomField
    /**
     * Starts as the empty value so getFieldAndValuePair has something to return even if the user
     * never types.
     */
    private var customFieldValue: BeaconCustomFieldValue = emptyCustomFieldValue()

    init {
        View.inflate(context, R.layout.hs_beacon_view_custom_field_single_line, this)
    }

    override fun setField(field: BeaconCustomField) {
        customField = field

        // Required fields show the name through a format string resource; optional ones show the
        // bare name.
        if (customField.required) {
            inputLayout.hint = String.format(
                resources.getString(R.string.hs_beacon_custom_fields_required),
                customField.name
            )
        } else {
            inputLayout.hint = customField.name
        }

        // Types not listed here leave the EditText settings from the layout unchanged.
        when (field.type) {
            BeaconCustomFieldType.singleline -> {
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_NORMAL
            }
            BeaconCustomFieldType.number -> {
                editText.inputType = InputType.TYPE_CLASS_NUMBER
            }
            BeaconCustomFieldType.multiline -> {
                editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
                // Multiline fields get a visible line count and a maximum length, both read from
                // integer resources, with text anchored at the top-left.
                editText.setLines(
                    editText.resources.getInteger(R.integer.hs_beacon_message_number_of_lines)
                )
                editText.filters = arrayOf(
                    InputFilter.LengthFilter(
                        editText.resources.getInteger(
                            R.integer.hs_beacon_message_multi_line_length
                        )
                    )
                )
                editText.gravity = Gravity.TOP or Gravity.LEFT
            }
            else -> {
            }
        }

        // Registered here rather than in init so customField is already set when the callback
        // reads customField.id.
        editText.afterTextChanged {
            customFieldValue = BeaconCustomFieldValue(customField.id, it.toString())
            // Only clears the error; emptying the field does not bring it back, that is left to
            // showError.
            if (editText.text.isNotEmpty()) {
                clearError()
            }
            dataValueChangedListener()
        }
    }

    /**
     * Stores the value exactly as given, so its id stays whatever the caller passed until an edit
     * rebuilds it under customField.id.
     */
    override fun setValue(customFieldValue: BeaconCustomFieldValue) {
        this.customFieldValue = customFieldValue
        editText.setText(customFieldValue.value.toSpannableStringBuilder())
        if (editText.text.isNotEmpty()) {
            clearError()
        }
    }

    private fun clearError() {
        inputLayout.error = null
    }

    /**
     * Pairs the bound field with the latest value, which stays the empty value until setValue or
     * an edit replaces it.
     */
    override fun getFieldAndValuePair() = Pair(customField, customFieldValue)

    override fun showError(errorMessage: String) {
        inputLayout.error = errorMessage
    }
}
