/*
 * Holds the primary, dark primary and text colors, all set together from one primary color.
 */
package com.melvinia.beacon.internal.common

internal interface ColorScheme {
  val primaryColor: Int
  val primaryColorDark: Int
  val textColor: Int

  fun setPrimaryColor(color: Int, darkColor: Int?)
}
