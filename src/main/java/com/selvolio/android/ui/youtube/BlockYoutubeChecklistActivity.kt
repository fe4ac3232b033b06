/*
 * Shows a checklist screen tinted with the VPN-on colour, and hands its action views and
 * animations to a presenter that is built with this activity. onCreate sets the content view
 * before the presenter prepares clicks, because every view property looks itself up lazily with
 * findViewById the first time it is read. trackFinished runs once in onCreate and again on every
 * resume, so its check repeats each time the user comes back to this screen.
 */
package com.selvolio.android.ui.youtube

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.ui.ResultableActivity
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.youtube.BlockYoutubeChecklistPresenter

/**
 * Prompts the user for actions which block Youtube.
 */
class BlockYoutubeChecklistActivity : ResultableActivity() {

    companion object {
        /**
         * Intent extra key for the URL that YoutubeActivity passes on; YoutubeActivity sets it
         * only when the URL differs from its default.
         */
        const val ARG_URL = "arg_url"
    }

    /**
     * Each view lookup is lazy, so reading any of these before setContentView in onCreate finds
     * nothing.
     */
    val buttonLaunchYouTube by lazy { findViewById<Button>(R.id.launch_button) }
    private val titleTv by lazy { findViewById<TextView>(R.id.title) }
    private val descriptionTv by lazy { findViewById<TextView>(R.id.description) }

    val actionTurnOnVpn by lazy { findViewById<View>(R.id.action_turn_on_vpn) }
    val actionDisableYoutube by lazy { findViewById<View>(R.id.action_disable_youtube) }
    val actionInstallCerts by lazy { findViewById<View>(R.id.action_install_certs) }

    val animTurnOnVpn by lazy { findViewById<LottieAnimationView>(R.id.anim_turn_on_vpn) }
    val animDisableYoutube by lazy {
        findViewById<LottieAnimationView>(R.id.anim_disable_youtube)
    }
    val animInstallCerts by lazy { findViewById<LottieAnimationView>(R.id.anim_install_certs) }

    /**
     * Built at construction time, before any layout exists, so only presenter calls made after
     * setContentView can find the views.
     */
    val presenter = BlockYoutubeChecklistPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AnalyticsHelper.openedYoutubeChecklistUi(this)
        setContentView(R.layout.core_activity_youtube_test)

        presenter.prepareClicks()
        presenter.trackFinished()

        // The optimize title and description replace the layout's text only when the resource
        // provider reports that the build is not outside Google Play.
        if (! VpnApplication.getResourceProvider(this).isOutsideGooglePlay) {
            titleTv.setText(R.string.core_youtube_checklist_title_optimize)
            descriptionTv.setText(R.string.core_youtube_checklist_summary_optimize)
        }

        val colorPrimary = VpnApplication.getResourceProvider(this).vpnUiColors.vpnOn
        findViewById<FrameLayout>(R.id.background).setBackgroundColor(colorPrimary)
        // The status bar gets a darkened version of the same colour used for the background.
        window.statusBarColor = ColorUtils.darkenPrimaryColor(colorPrimary)

        // One state list is shared by all three action views, so their tint matches the screen
        // background.
        val colorPrimaryStateList = ColorStateList.valueOf(colorPrimary)
        actionTurnOnVpn.backgroundTintList = colorPrimaryStateList
        actionDisableYoutube.backgroundTintList = colorPrimaryStateList
        actionInstallCerts.backgroundTintList = colorPrimaryStateList
    }

    override fun onResume() {
        super.onResume()
        presenter.trackFinished()
    }
}
