/*
 * Holds millisecond duration constants and a millisecond clock, plus conversions to whole seconds.
 * Division truncates, so 1,999 ms becomes 1 second, and ONE_DAY (86,400,000 ms) becomes 86,400.
 */
package com.selvolio.android.util

import java.util.Date

object TimeUtils {
    val ONE_SECOND: Long = 1000
    val ONE_MINUTE = ONE_SECOND * 60
    val ONE_HOUR = ONE_MINUTE * 60
    val ONE_DAY = ONE_HOUR * 24

    /**
     * Creates a new Date on each read, so every access returns the current time.
     */
    val now: Long
        get() = Date().time

    fun convertMillisToSeconds(millis: Int): Int {
        return millis / ONE_SECOND.toInt()
    }

    fun convertMillisToSeconds(millis: Long): Int {
        // The division happens in Long before narrowing to Int.
        return (millis / ONE_SECOND).toInt()
    }

    fun currentTimeInSeconds(): Int {
        return TimeUtils.convertMillisToSeconds(System.currentTimeMillis())
    }
}
