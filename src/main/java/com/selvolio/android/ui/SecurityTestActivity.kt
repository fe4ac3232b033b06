/*
 * Shows the security test screen, colored with the VPN-on color, and hands click wiring and
 * progress tracking to a SecurityTestPresenter built with this activity. onCreate sets the layout,
 * then asks the presenter to prepare clicks and track finished steps, then applies the colors.
 * onResume repeats the tracking each time the screen returns to the front.
 */
package com.selvolio.android.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.security_test.SecurityTestPresenter

/**
 * Activity that walks the user through the security test steps
 */
class SecurityTestActivity : ResultableActivity() {

	/**
	 * The views are looked up lazily on first read, so they resolve only after setContentView in
	 * onCreate has set the layout.
	 */
	val actionTurnOnVpn: View by lazy { findViewById<View>(R.id.action_turn_on_vpn) }
	val actionSpeedTest: View by lazy { findViewById<View>(R.id.action_run_speed_test) }
	val actionInstallCerts: View by lazy { findViewById<View>(R.id.action_install_certs) }
	val actionPushNotifications: View by lazy { findViewById<View>(R.id.action_push_notifications) }

	val animTurnOnVpn: LottieAnimationView by lazy { findViewById<LottieAnimationView>(R.id.anim_turn_on_vpn) }
	val animSpeedTest: LottieAnimationView by lazy { findViewById<LottieAnimationView>(R.id.anim_run_speed_test) }
	val animInstallCerts: LottieAnimationView by lazy { findViewById<LottieAnimationView>(R.id.anim_install_certs) }
	val animPushNotifications: LottieAnimationView by lazy { findViewById<LottieAnimationView>(R.id.anim_push_notifications) }

	/**
	 * Built during construction, before onCreate, so at that point the activity it receives has no
	 * layout yet.
	 */
	val presenter = SecurityTestPresenter(this)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		AnalyticsHelper.openedSecurityTestUi(this)
		setContentView(R.layout.core_activity_security_test)

		presenter.prepareClicks()
		presenter.trackFinished()

		// This one vpnOn color fills the background and tints all four action views, while the
		// status bar gets a darkened version of it.
		val vpnColor = VpnApplication.getResourceProvider(this).vpnUiColors.vpnOn
		findViewById<FrameLayout>(R.id.background).setBackgroundColor(vpnColor)
		window.statusBarColor = ColorUtils.darkenPrimaryColor(vpnColor)

		actionTurnOnVpn.backgroundTintList = ColorStateList.valueOf(vpnColor)
		actionSpeedTest.backgroundTintList = ColorStateList.valueOf(vpnColor)
		actionInstallCerts.backgroundTintList = ColorStateList.valueOf(vpnColor)
		actionPushNotifications.backgroundTintList = ColorStateList.valueOf(vpnColor)
	}

	override fun onResume() {
		super.onResume()
		presenter.trackFinished()
	}
}
