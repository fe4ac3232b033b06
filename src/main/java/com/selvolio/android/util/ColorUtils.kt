package com.selvolio.android.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View

object ColorUtils {

    /**
     * Darkens a color by 12%.
     */
    @Suppress("MagicNumber")
    fun darkenPrimaryColor(color: Int): Int = darken(color, 12)

    @Suppress("MagicNumber")
    private fun darken(base: Int, amount: Int): Int {
        // Channels are hue in degrees 0 to 360, then saturation and value in 0 to 1, as filled by
        // Color.colorToHSV.
        val hsv = FloatArray(3)
        Color.colorToHSV(base, hsv)
        val hsl = hsv2hsl(hsv)
        // Lightness drops by an absolute amount, not a relative one: with amount 12, an L of 0.50
        // becomes 0.38.
        hsl[2] -= amount / 100f
        // Only the lower bound needs clamping, because lightness is only ever reduced here.
        if (hsl[2] < 0) hsl[2] = 0f
        return Color.HSVToColor(Color.alpha(base), hsl2hsv(hsl))
    }

    /**
     * This function converts HSV to HSL color space
     *
     * The HSL color space, also known as HLS or HSI, stands for
     * hue (distance from the red axis as an angle on the color wheel),
     * saturation (a measure of the difference of a color from a gray scale of the same lightness) &
     * lightness (a measure of the overall brightness of the color)
     *
     * @param hsv 3-element array which holds the input HSV components
     * @return 3-element array which holds the output HSL components
     */
    @Suppress("MagicNumber")
    private fun hsv2hsl(hsv: FloatArray): FloatArray {
        val h = hsv[0]
        val s = hsv[1]
        val v = hsv[2]

        // This is twice the HSL lightness; it is halved when stored. White (s 0, v 1) gives 2, so
        // lightness is 1.
        val newL = (2 - s) * v

        var newS = s * v
        // The divisor mirrors around the midpoint so that saturation stays relative to the usable
        // range at that lightness.
        val range = if (newL < 1) newL else 2 - newL
        // Black (L 0) and white (L 1) have no range left: their saturation is 0.
        newS = if (range == 0f) 0f else newS / range

        val hsl = FloatArray(3)
        hsl[0] = h // hsv.h
        // Float rounding can push saturation just past 1, so it is capped.
        hsl[1] = if (newS > 1) 1f else newS // Math.min(1, newS)
        hsl[2] = newL / 2

        return hsl
    }

    /**
     * Converts HSL to HSV color space. Follows same mathematical convention as hsv2hsl.
     *
     * @param hsl 3-element array which holds the input HSL components
     * @return 3-element array which holds the output HSV components
     */
    @Suppress("MagicNumber")
    private fun hsl2hsv(hsl: FloatArray): FloatArray {
        val h = hsl[0]
        val s = hsl[1]
        val l = hsl[2]

        // Saturation is scaled by the distance to the nearer end of the lightness range.
        val newS = s * if (l < 0.5) l else 1 - l

        val hsv = FloatArray(3)
        hsv[0] = h // hsl.h
        // Pure black (lightness and newS both 0) has saturation 0.
        hsv[1] = if (l + newS == 0f) 0f else 2 * newS / (l + newS)
        hsv[2] = l + newS

        return hsv
    }

    /**
     * Sets a white navigation bar with dark icons on API 27 and above.
     */
    fun activateLightNavigationBar(activity: Activity) {
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR is honoured from API 26, but this method returns
        // early below API 27.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) return

        activity.window?.navigationBarColor = Color.WHITE
        // Add the light navigation bar flag.
        val decorView = activity.window.decorView
        val oldSystemUiFlags = decorView.systemUiVisibility
        val newSystemUiFlags = oldSystemUiFlags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR

        // The flags are written only when the light bit was not already set.
        if (newSystemUiFlags != oldSystemUiFlags) {
            activity.window.decorView.systemUiVisibility = newSystemUiFlags
        }
    }
}
