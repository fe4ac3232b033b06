/*
 * Provides a shared base for a custom form field that shows as a text input and opens a picker
 * when tapped. setField must run before show or getFieldAndValuePair, because it fills the
 * lateinit customField, wires the click handlers and sets the hint. Subclasses implement show to
 * open their picker and report the choice through setValue. setValue stores the value, mirrors it
 * into the text box and calls the listener passed in at construction. showError puts a message on
 * the input layout, which stays until a non-empty value text clears it.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R

internal abstract class BaseCustomFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val dataValueChangedListener: () -> Unit
) : FrameLayout(context, attrs, defStyleAttr), CustomFieldContract {

    /**
     * Looked up lazily because the layout is inflated in init; the !! throws if the inflated
     * layout lacks this id.
     */
    private val inputLayout by lazy {
        this.findViewById<TextInputLayout>(R.id.custom_field_input_layout)!!
    }
    private val editText by lazy {
        this.findViewById<EditText>(R.id.custom_field_popup_text)!!
    }

    internal lateinit var customField: BeaconCustomField
    /**
     * Starts as the empty value, so getFieldAndValuePair returns it for a field that was never
     * set.
     */
    private var fieldValue: BeaconCustomFieldValue = emptyCustomFieldValue()

    init {
        inflate(context, R.layout.hs_beacon_view_custom_field_popup, this)
    }

    override fun setField(beaconCustomField: BeaconCustomField) {
        customField = beaconCustomField

        // The view, the layout and the edit text all get the same handler, so a tap on any of them
        // opens the picker.
        this.setOnClickListener {
            this.show()
        }

        inputLayout.setOnClickListener {
            this.show()
        }
        editText.setOnClickListener {
            this.show()
        }

        // Required fields get the name inserted into a format string resource; other fields show
        // the bare name.
        inputLayout.hint = if (customField.required) {
            String.format(resources.getString(R.string.hs_beacon_custom_fields_required), customField.name)
        } else {
            customField.name
        }
    }

    fun setValueText(value: String) {
        editText.text = SpannableStringBuilder(value)
        if (value.isNotEmpty()) inputLayout.error = null // clear any errors once a value is set
    }

    abstract fun show()

    override fun setValue(customFieldValue: BeaconCustomFieldValue) {
        fieldValue = customFieldValue
        setValueText(customFieldValue.value)
        // Fires on every setValue, including prefills and picker clears, not only on user choices.
        dataValueChangedListener()
    }

    override fun showError(validationMsg: String) {
        inputLayout.error = validationMsg
    }

    override fun getFieldAndValuePair(): Pair<BeaconCustomField, BeaconCustomFieldValue> = customField to fieldValue
}
