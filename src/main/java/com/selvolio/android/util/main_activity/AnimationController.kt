/*
 * Drives the main screen's animations. It fades the background and the status bar between colors,
 * swaps the power icon between its on and off images, and cross-fades between the icon holder and
 * the chart holder. It remembers the last color so that a repeated color does not run the
 * animation again. It also tracks which view is fading out, so a second cross-fade toward the same
 * view is ignored while one is running. Views are looked up lazily on first use, so the layout
 * must already be set.
 */
package com.selvolio.android.util.main_activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.RecentsStyleUtils

class AnimationController(private val activity: AbstractMainActivity) {

  companion object {
    const val ANIMATION_DURATION: Long = 800
  }

  /**
   * Null until the first color update, so the first animation starts from transparent.
   */
  private var lastBackgroundColor: Int? = null

  private var vpnIsDisabled = true

  /**
   * The !! throws on first use if the current layout has no such view.
   */
  private val vpnIcon: ImageView by lazy { activity.findViewById<ImageView>(R.id.vpn_icon)!! }
  private val vpnIconHolder: View by lazy { activity.findViewById<View>(R.id.vpn_icon_holder)!! }
  private val vpnChartHolder: View by lazy { activity.findViewById<View>(R.id.vpn_chart_holder)!! }

  fun updateBackgroundColor(toColor: Int) {
    val vpnScreen = activity.findViewById<View>(R.id.vpn_screen)

    // null while the screen is not drawn yet
    val group = if (vpnScreen != null) vpnScreen.parent as ViewGroup else null

    val fromColor = lastBackgroundColor ?: Color.TRANSPARENT

    // An animation runs only on the first call or when the color changes, for example blue then
    // blue animates once.
    if (lastBackgroundColor == null || lastBackgroundColor != toColor) {
      val animator =
          ValueAnimator.ofObject(
              ArgbEvaluator(),
              fromColor,
              toColor)
      animator.duration = ANIMATION_DURATION

      animator.addUpdateListener(BackgroundColorListener(group))

      // The status bar fades between darkened versions of the previous and new colors.
      val statusBarColor = ColorUtils.darkenPrimaryColor(toColor)

      val statusBarAnimator =
          ValueAnimator.ofObject(
              ArgbEvaluator(),
              ColorUtils.darkenPrimaryColor(fromColor),
              statusBarColor)
      statusBarAnimator.duration = ANIMATION_DURATION
      statusBarAnimator.addUpdateListener { animation ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          activity.window.statusBarColor = animation.animatedValue as Int
        }
      }

      statusBarAnimator.start()
      animator.start()

      // The recents entry gets the final color right away, without animation.
      RecentsStyleUtils.updateColor(activity, statusBarColor)
    }

    // The tab color and the stored color are updated on every call, even when no animation runs.
    activity.bottomBar.setActiveTabColor(toColor)
    lastBackgroundColor = toColor
  }

  fun enableVpn() {
    val vpnUiAnimations = VpnApplication.getResourceProvider(activity).vpnUiAnimations
    vpnIcon.setImageResource(vpnUiAnimations.vpnOnDrawableRes)
    vpnIconHolder.visibility = View.GONE
    vpnIsDisabled = false
  }

  fun disableVpn() {
    vpnIcon.setImageResource(R.drawable.core_ic_power)
    vpnIconHolder.visibility = View.VISIBLE
    vpnIsDisabled = true
  }

  fun showVpnIcon() {
    crossFade(vpnIconHolder, vpnChartHolder)
  }

  fun showVpnChart() {
    crossFade(vpnChartHolder, vpnIconHolder)
  }

  private var hidingView: View? = null

  private fun crossFade(shownView: View, hiddenView: View) {
    // The view requested for hiding is already fading out, so this request is a repeat.
    if (hidingView == hiddenView) {
      return
    }

    // Alpha is reset to 0 so the fade-in starts from invisible, even if the view was partly faded.
    shownView.alpha = 0.0f
    shownView.visibility = View.VISIBLE
    shownView
        .animate()
        .alpha(1.0f)
        .setDuration(ANIMATION_DURATION)
        .setListener(object : AnimatorListenerAdapter() {})

    // A view that is already gone is left alone and hidingView stays unchanged.
    if (hiddenView.visibility == View.VISIBLE) {
      hidingView = hiddenView
      hiddenView
          .animate()
          .alpha(0.0f)
          .setDuration(ANIMATION_DURATION)
          .setListener(
              object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                  // GONE removes the view from layout after the fade, and clearing hidingView
                  // allows the next cross-fade.
                  hiddenView.visibility = View.GONE
                  hidingView = null
                }
              })
    }
  }
}
