/*
 * Turns durations in TimeUtils units into localized plural text. mainUi shows elapsed time
 * truncated to minutes, hours or days. membershipStatusHeader shows remaining time in the same
 * units but rounded up. exactTimeDescription splits a duration into days, hours and minutes and
 * joins only the nonzero parts.
 */
package com.selvolio.android.util.formatter

import android.content.Context
import com.selvolio.android.R
import com.selvolio.android.util.TimeUtils

object TimeConnectedFormatter {

    fun mainUi(context: Context, timeConnected: Long): String {
        // Division truncates, so 90 minutes shows 1 hour and anything under a minute shows 0
        // minutes.
        val (value, resourceId) = when {
            timeConnected < TimeUtils.ONE_HOUR -> {
                Pair(timeConnected / TimeUtils.ONE_MINUTE, R.plurals.core_time_connected_minutes)
            }
            timeConnected < TimeUtils.ONE_DAY -> {
                Pair(timeConnected / TimeUtils.ONE_HOUR, R.plurals.core_time_connected_hours)
            }
            else -> {
                Pair(timeConnected / TimeUtils.ONE_DAY, R.plurals.core_time_connected_days)
            }
        }

        // The count goes in twice: as an Int it picks the plural form, and as a Long it fills the
        // format argument.
        return context.resources.getQuantityString(resourceId, value.toInt(), value)
    }

    fun membershipStatusHeader(context: Context, timeRemaining: Long): String {
        val resourceId: Int
        val number: Long

        when {
            timeRemaining >= TimeUtils.ONE_DAY -> {
                // Rounds remaining time up: 25 hours shows 2 days, and exactly one day shows 1.
                number = (timeRemaining + TimeUtils.ONE_DAY - 1) / TimeUtils.ONE_DAY
                resourceId = R.plurals.core_stay_connected_days
            }
            timeRemaining >= TimeUtils.ONE_HOUR -> {
                // Rounds up within hours, so 61 minutes shows 2 hours.
                number = (timeRemaining + TimeUtils.ONE_HOUR - 1) / TimeUtils.ONE_HOUR
                resourceId = R.plurals.core_stay_connected_hours
            }
            else -> {
                // Any part of a minute rounds up to a whole minute, and zero stays 0 minutes.
                number = (timeRemaining + TimeUtils.ONE_MINUTE - 1) / TimeUtils.ONE_MINUTE
                resourceId = R.plurals.core_stay_connected_minutes
            }
        }

        return context.resources.getQuantityString(resourceId, number.toInt(), number)
    }

    fun exactTimeDescription(context: Context, time: Long): String {
        val days = time / TimeUtils.ONE_DAY
        // Each unit is taken from what is left after the larger ones, and anything smaller than a
        // minute is dropped. For example, one day and five minutes gives 1, 0 and 5.
        val hours = (time - (TimeUtils.ONE_DAY * days)) / TimeUtils.ONE_HOUR
        val minutes = (time - (TimeUtils.ONE_DAY * days) - (TimeUtils.ONE_HOUR * hours)) / TimeUtils.ONE_MINUTE
        // All three phrases are formatted up front, even when the chosen branch uses only some of
        // them.
        val numberOfDays = context.resources.getQuantityString(R.plurals.core_days, days.toInt(), days)
        val numberOfHours = context.resources.getQuantityString(R.plurals.core_hours, hours.toInt(), hours)
        val numberOfMinutes = context.resources.getQuantityString(R.plurals.core_minutes, minutes.toInt(), minutes)

        // The branches are ordered so that only nonzero parts appear, joined with commas. When all
        // three are zero, the else branch lists all three zero phrases, so the text is never
        // empty.
        val result = when {
            days > 0L && hours > 0L && minutes > 0L -> {
                "$numberOfDays, $numberOfHours, $numberOfMinutes"
            }
            days > 0L && hours > 0L -> {
                "$numberOfDays, $numberOfHours"
            }
            days > 0L && minutes > 0L -> {
                "$numberOfDays, $numberOfMinutes"
            }
            hours > 0L && minutes > 0L -> {
                "$numberOfHours, $numberOfMinutes"
            }
            days > 0L -> {
                numberOfDays
            }
            hours > 0L -> {
                numberOfHours
            }
            minutes > 0L -> {
                numberOfMinutes
            }
            else -> {
                "$numberOfDays, $numberOfHours, $numberOfMinutes"
            }
        }
        return result
    }
}
