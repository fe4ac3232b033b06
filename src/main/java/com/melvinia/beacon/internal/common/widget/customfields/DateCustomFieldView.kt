/*
 * Opens a date picker that starts on today's date and stores the chosen date as the field value.
 * The date is formatted through a string resource with two-digit parts. A neutral discard button
 * clears the value instead.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R
import java.text.DecimalFormat
import org.threeten.bp.LocalDateTime

internal class DateCustomFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    dataValueChangedListener: () -> Unit
) : BaseCustomFieldView(context, attrs, defStyleAttr, dataValueChangedListener) {

    private lateinit var datePickerDialog: DatePickerDialog

    override fun show() {
        // LocalDateTime months run 1 to 12 while the dialog takes 0 to 11, so one is subtracted
        // here and added back in the callback: March gives 3, the dialog gets 2, and the
        // callback's 2 becomes "03".
        val localDate = LocalDateTime.now()

        // A new dialog is built on every tap; the field only keeps the latest.
        datePickerDialog = DatePickerDialog(
            context,
            R.style.hs_beacon_Theme_DatePickerDialogTheme,
            { _, year, monthOfYear, dayOfMonth ->
                val twoDigits = DecimalFormat("00")
                val date: String = String.format(resources.getString(R.string.hs_beacon_custom_field_date), twoDigits.format(year), twoDigits.format(monthOfYear + 1), twoDigits.format(dayOfMonth))
                setValue(BeaconCustomFieldValue(customField.id, date))
            },
            localDate.year,
            localDate.monthValue - 1,
            localDate.dayOfMonth
        )

        // Discard goes through setValue, so the listener fires for a cleared date too.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, resources.getString(R.string.hs_beacon_discard)) { _, _ ->
            setValue(emptyCustomFieldValue())
        }

        datePickerDialog.show()
    }
}
