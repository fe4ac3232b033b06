package com.selvolio.android.view

import android.animation.ObjectAnimator
import android.os.Build
import android.view.View

private const val DURATION = 300L

/**
 * Ensures a view is visible and presented fully
 */
fun View.visibleAnimated() {
    // Alpha is reset to 0 before becoming visible so the fade starts from transparent instead of
    // flashing.
    if (visibility != View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
    }
    // Run on a visible view too, so a fade-out still running is cancelled and does not hide it.
    animate(this, 1f, View.VISIBLE)
}

/**
 * Ensures a view hidden and not presented within the layout
 */
fun View.goneAnimated() {
    if (visibility != View.GONE) {
        // A view already hidden has nothing to fade out; it only gives up its space.
        if (visibility == View.INVISIBLE) {
            visibility = View.GONE
            return
        }
        alpha = 1f
        // The view must be visible during the fade-out; the target visibility is applied when the
        // animation reaches its end alpha.
        visibility = View.VISIBLE
        animate(this, 0f, View.GONE)
    }
}

/**
 * Ensures a view is hidden but still occupies space within the layout
 */
fun View.invisibleAnimated() {
    if (visibility != View.INVISIBLE) {
        // A gone view has nothing to fade out; it only takes its space back.
        if (visibility == View.GONE) {
            visibility = View.INVISIBLE
            return
        }
        alpha = 1f
        visibility = View.VISIBLE
        animate(this, 0f, View.INVISIBLE)
    }
}

/**
 * Animates the specified view to the final alpha and visibility
 *
 * @param endAlpha The final alpha to animate to
 * @param endVisibility The final visibility value once the animation has finished
 */
private fun animate(view: View,
                    endAlpha: Float,
                    endVisibility: Int) {
    // Under Robolectric the final visibility is set at once without animating.
    if (Build.FINGERPRINT == "robolectric") {
        view.visibility = endVisibility
        return
    }

    val animator = ObjectAnimator.ofFloat(view, "alpha", endAlpha)
    animator.duration = DURATION
    // A later fade of the same view cancels this one.
    animator.setAutoCancel(true)
    animator.addUpdateListener { animation ->
        val value = animation.animatedValue as Float
        // The final frame's animated value equals the end alpha exactly, so visibility changes
        // only then; a cancelled animation never applies it.
        if (value == endAlpha)
            view.visibility = endVisibility
    }
    animator.start()
}
