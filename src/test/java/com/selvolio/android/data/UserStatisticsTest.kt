/*
 * Checks that UserStatistics equality compares both counts and the graph array element by element,
 * in order.
 */
package com.selvolio.android.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class UserStatisticsTest {

    private fun stats(ads: Int, weeklyAds: Int, vararg graph: Int) =
        UserStatistics().apply { adsBlocked = ads; weeklyAdsBlocked = weeklyAds; this.graph = graph }

    @Test
    fun equalityComparesFieldsNotHashSums() {
        assertEquals(stats(3, 4, 1, 2), stats(3, 4, 1, 2))
        assertNotEquals(stats(3, 4), stats(4, 3))
        assertNotEquals(stats(0, 0, 1, 2), stats(0, 0, 2, 1))
        // Comparing with an Int must simply give not-equal.
        assertNotEquals(stats(0, 0), 0)
    }
}
