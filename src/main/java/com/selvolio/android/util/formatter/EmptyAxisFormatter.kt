/*
 * Axis label formatter that returns an empty string for every value, used to hide x axis labels.
 */
package com.selvolio.android.util.formatter

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object EmptyAxisFormatter : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return ""
    }
}
