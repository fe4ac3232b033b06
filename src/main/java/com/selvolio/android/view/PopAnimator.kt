/*
 * Pops a view in and out by driving its scale and alpha from one shared update listener: expand
 * animates from 0 to 1 with overshoot, and compress from 1 to 0 while accelerating, each over
 * ANIMATION_TIME ms.
 */
package com.selvolio.android.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator

class PopAnimator(private val animatedView: View) : Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {
    private val expand: ValueAnimator
    private val compress: ValueAnimator

    companion object {
        //animation time in ms
        private const val ANIMATION_TIME = 400
    }

    init {
        expand = ValueAnimator.ofFloat(0f, 1f)
        // Overshoot carries the value past 1 before it settles, so the view briefly grows beyond
        // full size.
        expand.interpolator = OvershootInterpolator()
        expand.duration = ANIMATION_TIME.toLong()
        expand.addListener(this)
        expand.addUpdateListener(this)

        compress = ValueAnimator.ofFloat(1f, 0f)
        compress.interpolator = AccelerateInterpolator()
        compress.duration = ANIMATION_TIME.toLong()
        compress.addListener(this)
        compress.addUpdateListener(this)
    }

    
    fun expand(millisOffset:Long=0) {
        // This is set on every call, so a default call clears any delay left from an earlier one.
        expand.startDelay = millisOffset
        expand.start()
    }

    fun compress() {
        compress.start()
    }

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val value = valueAnimator.animatedValue as Float
        animatedView.scaleX = value
        animatedView.scaleY = value
        animatedView.alpha = value
    }

    override fun onAnimationStart(animator: Animator) {
        // Runs for both animators, and nothing resets visibility at the end, so after compress the
        // view stays VISIBLE at zero scale and alpha.
        animatedView.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
