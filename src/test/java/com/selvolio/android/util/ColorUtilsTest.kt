/*
 * Checks darkenPrimaryColor at the grey ends: black stays black, white becomes 0xFFE0E0E0, and
 * fully transparent stays transparent, so alpha is passed through.
 */
package com.selvolio.android.util

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorUtilsTest {
    @Test
    fun darkensTheGreyEndsAndKeepsAlpha() {
        assertEquals(Color.BLACK, ColorUtils.darkenPrimaryColor(Color.BLACK))
        // Each of white's colour channels goes from 0xFF to 0xE0 while alpha stays 0xFF.
        assertEquals(0xFFE0E0E0.toInt(), ColorUtils.darkenPrimaryColor(Color.WHITE))
        // The main screen's first status-bar colour.
        assertEquals(Color.TRANSPARENT, ColorUtils.darkenPrimaryColor(Color.TRANSPARENT))
    }
}
