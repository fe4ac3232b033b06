/*
 * Builds a localized plural phrase for a count. The resource provider's isOutsideGooglePlay flag
 * picks which plural resource is used. Counts of 1000 and above are shortened with a k, m, b or t
 * suffix by getNumberFormat.
 */
package com.selvolio.android.util.formatter

import android.content.Context
import com.selvolio.android.R
import com.selvolio.android.VpnApplication

object OptimizedConnectionsFormatter {

    private val arrayOfPostfixes = charArrayOf('k', 'm', 'b', 't')

    fun createFormat(context: Context, optimized: Long): String {
        return context.resources.getQuantityString(
            if (VpnApplication.getResourceProvider(context).isOutsideGooglePlay) R.plurals.core_ads_blocked else R.plurals.core_optimized_connections,
            optimized.toInt(),
            if (optimized < 1000) optimized else getNumberFormat(optimized, 0)
        )
    }

    private tailrec fun getNumberFormat(input: Long, iteration: Int): String {
        // Truncates to tenths of a thousand and then to a double: 1500 gives 1.5 and "1.5k", 12345
        // gives 12.3 and "12k". For 1234567 the value is 1234.5, so it recurses with 1234 and
        // gives "1.2m".
        val value = input / 100 / 10.0
        val isRound = value * 10 % 10 == 0.0
        return if (value < 1000) {
            "" + (if (value > 99.9 || isRound || !isRound && value > 9.99) {
                value.toInt() * 10 / 10
            } else {
                value.toString()
            }) + arrayOfPostfixes[iteration]
        } else getNumberFormat(value.toLong(), iteration + 1)
    }
}
