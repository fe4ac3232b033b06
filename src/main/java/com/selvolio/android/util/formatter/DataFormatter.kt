/*
 * Turns a byte count into a one-decimal label in the largest 1024-based unit whose value is above
 * one.
 */
package com.selvolio.android.util.formatter

import java.text.DecimalFormat

object DataFormatter {

    const val BYTES_PER_GB = 1024L * 1024 * 1024
    const val BYTES_PER_MB = 1024L * 1024

    fun formatUsageLabel(amount: Long): String {
        val kilobytes = amount / 1024.0
        val megabytes = kilobytes / 1024.0
        val gigabytes = megabytes / 1024.0
        val terabytes = gigabytes / 1024.0
        val formatter = DecimalFormat("0.0")
        // The comparisons are strict, so exactly 1048576 bytes gives megabytes 1.0 and falls
        // through to "1024.0 KB".
        return when {
            terabytes > 1.0 -> "${formatter.format(terabytes)} TB"
            gigabytes > 1.0 -> "${formatter.format(gigabytes)} GB"
            megabytes > 1.0 -> "${formatter.format(megabytes)} MB"
            else -> "${formatter.format(kilobytes)} KB"
        }
    }
}
