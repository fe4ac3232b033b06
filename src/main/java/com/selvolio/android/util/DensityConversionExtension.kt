/*
 * Int extensions that delegate pixel and dp conversion to DensityUtils.
 */
package com.selvolio.android.util

import android.content.Context

fun Int.dpToPx(context: Context): Int = DensityUtils.dpToPx(context, this)
fun Int.toPx(context: Context): Int = DensityUtils.toPx(context, this)
