/*
 * Value holder for a package name, its label and a Drawable icon.
 */
package com.selvolio.android.data.quick_launch

import android.graphics.drawable.Drawable

data class App(
  val packageName: String,
  val label: String,
  val icon: Drawable
)
