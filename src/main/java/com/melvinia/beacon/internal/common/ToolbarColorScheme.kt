/*
 * Stores the toolbar colors derived from one primary color. The dark variant is either passed in
 * or computed by lowering each RGB channel, and the text color is a light or dark resource chosen
 * by the primary color's brightness. All three colors stay 0 until setPrimaryColor runs.
 */
package com.melvinia.beacon.internal.common

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.melvinia.beacon.ui.R

internal class ToolbarColorScheme(private val context: Context) : ColorScheme {
  override var primaryColor: Int = 0
    private set
  override var textColor: Int = 0
    private set
  override var primaryColorDark: Int = 0
    private set

  override fun setPrimaryColor(@ColorInt color: Int, darkColor: Int?) {
    primaryColor = color
    // Without an explicit dark color, darken each channel by 30, clamped at 0
    primaryColorDark = darkColor ?: run {
      // Example: rgb(20, 120, 200) becomes rgb(0, 90, 170), and alpha is kept unchanged.
      val alpha = Color.alpha(color)
      var red = Color.red(color) - 30
      var green = Color.green(color) - 30
      var blue = Color.blue(color) - 30

      if (red < 0) {
        red = 0
      }
      if (green < 0) {
        green = 0
      }
      if (blue < 0) {
        blue = 0
      }

      Color.argb(alpha, red, green, blue)
    }
    textColor = primaryColor.pickTextColor()
  }

  /**
   * Weighs the channels into a brightness and compares it with 186: rgb(20, 120, 200) gives 5.98 +
   * 70.44 + 22.8 = 99.22, so it gets the light text color, while white scores 255 and gets the
   * dark one; alpha is ignored.
   */
  fun Int.pickTextColor(): Int {
    val brightColorThresh = 186
    val colorFilter = 0.299 * Color.red(this) + (0.587 * Color.green(this) + 0.114 * Color.blue(this))

    val res = if (colorFilter > brightColorThresh) {
      R.color.hs_beacon_toolbar_text_dark
    } else {
      R.color.hs_beacon_toolbar_text_light
    }
    return ContextCompat.getColor(context, res)
  }
}
