/*
 * Checks how membershipStatusHeader states the remaining time. The result is cut down to the
 * phrase between "Stay connected " and " to reach", so only the counted part is compared.
 */
package com.selvolio.android.util.formatter

import android.content.Context
import com.selvolio.android.util.TimeUtils.ONE_DAY
import com.selvolio.android.util.TimeUtils.ONE_HOUR
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimeConnectedFormatterTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun remainingTimeRoundsUpOnlyPastAWholeUnit() {
        val said = listOf(ONE_DAY, ONE_DAY + ONE_HOUR, ONE_HOUR + 1, 1L, 0L).map {
            TimeConnectedFormatter.membershipStatusHeader(context, it)
                .removePrefix("Stay connected ").substringBefore(" to reach")
        }
        // A whole day gives 1 day, but one hour more gives 2 days. ONE_HOUR + 1 gives 2 hours, 1
        // gives 1 minute, and 0 stays 0 minutes.
        assertEquals(listOf("1 more day", "2 more days", "2 more hours", "1 more minute", "0 more minutes"), said)
    }
}
