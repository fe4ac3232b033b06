/*
 * Offers the field's options in a popup list anchored to this view, with a blank entry first so
 * the user can clear the choice. setField builds the option rows once as title/value maps, and
 * show wraps them in a fresh adapter each time it opens. Picking the blank row stores the empty
 * value. Any other row stores the option's id as text. In both cases the row's label is shown in
 * the text box.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.util.AttributeSet
import android.widget.SimpleAdapter
import androidx.appcompat.widget.ListPopupWindow
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R

internal class DropdownCustomFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    dataValueChangedListener: () -> Unit
) : BaseCustomFieldView(context, attrs, defStyleAttr, dataValueChangedListener) {

    private val titleKey = "title"
    private val valueKey = "value"
    /**
     * Each row maps titleKey to the display label and valueKey to the option id; index 0 is the
     * blank row.
     */
    private val options = mutableListOf<HashMap<String, Any?>>()
    private val blankLabel = resources.getString(R.string.hs_beacon_custom_field_dropdown_blank)

    override fun setField(beaconCustomField: BeaconCustomField) {
        super.setField(beaconCustomField)

        // Throws if a dropdown field has a null options list; an empty list yields only the blank
        // row.
        val localOptions = beaconCustomField.options!!

        // Appends without clearing, so a second setField call would duplicate every row.
        options.add(hashMapOf(titleKey to blankLabel, valueKey to "")) //blank item
        options.addAll(
            localOptions.map {
                hashMapOf<String, Any?>(
                    titleKey to it.label,
                    valueKey to it.id
                )
            }
        )
    }

    override fun show() {

        val popupWindow = ListPopupWindow(context)
        val adapter = SimpleAdapter(
            context,
            options,
            R.layout.hs_beacon_view_custom_field_dropdown_item,
            arrayOf(titleKey),
            intArrayOf(R.id.custom_field_dropdown_item_text)
        )

        popupWindow.run {
            anchorView = this@DropdownCustomFieldView
            setAdapter(adapter)
            width = resources.getDimensionPixelSize(R.dimen.hs_beacon_custom_field_popup_dialog_width)

            // The position indexes the same options list the adapter was built from.
            setOnItemClickListener { _, _, i, _ ->
                val label = options[i][titleKey].toString()
                // For the blank row this is "", for others the text form of the option id.
                val value = options[i][valueKey].toString()

                // Blank is detected by label, so an option whose label equals the blank label
                // would also clear the value.
                if (label == blankLabel) {
                    setValue(emptyCustomFieldValue())
                } else {
                    setValue(BeaconCustomFieldValue(customField.id, value))
                }

                // Runs after setValue, which put the id into the text box, so the user sees the
                // label rather than the id.
                setValueText(label)
                dismiss()
            }

            show()
        }
    }
}
