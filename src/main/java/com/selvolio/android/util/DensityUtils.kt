package com.selvolio.android.util

import android.content.Context
import android.util.TypedValue

/** Helper util class to convert between pixels and density-independent pixels. */
object DensityUtils {

    /** Applies [TypedValue.COMPLEX_UNIT_PX] to [px], returning it unscaled */
    fun toPx(context: Context, px: Int): Int = convert(context, px, TypedValue.COMPLEX_UNIT_PX)

    /** Applies [TypedValue.COMPLEX_UNIT_DIP] to [dp], scaling it by the display density */
    fun dpToPx(context: Context, dp: Int): Int = convert(context, dp, TypedValue.COMPLEX_UNIT_DIP)

    private fun convert(context: Context, dimension: Int, conversionUnit: Int): Int {
        // Negative input throws IllegalArgumentException, and the message says px even when the
        // value is dp.
        require(dimension >= 0) { "px should not be less than zero" }

        // toInt truncates rather than rounds, so 1.75 becomes 1.
        return TypedValue.applyDimension(
            conversionUnit,
            dimension.toFloat(),
            context.resources.displayMetrics
        )
            .toInt()
    }
}
