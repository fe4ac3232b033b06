package com.selvolio.android.util.formatter

import java.text.DecimalFormat

object DataFormatter {

    const val BYTES_PER_GB = 1024L * 1024 * 1024
    const val BYTES_PER_MB = 1024L * 1024

    /**
     * amount is divided by 1024 once before the first comparison. Each check is strict, so exactly
     * 1.0 of a unit falls to the smaller label. Output always has one decimal.
     */
    fun formatUsageLabel(amount: Long): String {
        val bytes = amount / 1024.0
        val kBytes = bytes / 1024.0
        val mBytes = kBytes / 1024.0
        val gBytes = mBytes / 1024.0
        val formatter = DecimalFormat("0.0")
        return when {
            gBytes > 1.0 -> "${formatter.format(gBytes)} TB"
            mBytes > 1.0 -> "${formatter.format(mBytes)} GB"
            kBytes > 1.0 -> "${formatter.format(kBytes)} MB"
            else -> "${formatter.format(bytes)} KB"
        }
    }
}
