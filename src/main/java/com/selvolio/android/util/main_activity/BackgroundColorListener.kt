/*
 * Applies each animated color value to the group's background and does nothing when the group is
 * null.
 */
package com.selvolio.android.util.main_activity

import android.animation.ValueAnimator
import android.view.ViewGroup

internal class BackgroundColorListener(private val group: ViewGroup?) :
    ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
    group?.setBackgroundColor(valueAnimator.animatedValue as Int)
  }
}
