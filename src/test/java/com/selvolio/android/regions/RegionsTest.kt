/*
 * Checks RegionPing against two hosts: localhost must give a positive round-trip time, and a name
 * that cannot resolve must give null.
 */
package com.selvolio.android.regions

import com.selvolio.android.util.RegionPing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RegionsTest {
    @Test
    fun aPingGivesTheRoundTripTimeOrNullWhenTheHostDoesNotAnswer() {
        assertTrue(RegionPing.pingRegion("localhost")!! > 0)
        assertEquals(null, RegionPing.pingRegion("nowhere.invalid"))
    }
}
