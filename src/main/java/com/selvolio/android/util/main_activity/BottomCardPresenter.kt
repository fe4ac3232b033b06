package com.selvolio.android.util.main_activity

import android.view.View
import android.widget.ScrollView
import com.selvolio.android.R
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.dpToPx

class BottomCardPresenter internal constructor(
    private val activity: AbstractMainActivity,
    private val regionSelection: RegionSelectionCard,
    private val quickLaunch: QuickLaunchCard,
    private val youtubeCard: YoutubeCard
) {

    /**
     * Order of this list is the order cards are initialized in initializeUi().
     */
    private val cards: List<BottomCard> = listOf(youtubeCard, regionSelection, quickLaunch)

    val scrollView: ScrollView by lazy { activity.findViewById<ScrollView>(R.id.scroll_view)!! }
    private val contentView: View by lazy { activity.findViewById<View>(android.R.id.content)!! }
    private val mainContent: View by lazy { activity.findViewById<View>(R.id.vpn_screen_display_content)!! }
    private val titleHolder: View by lazy { activity.findViewById<View>(R.id.title_holder)!! }
    private val toolbar: View by lazy { activity.findViewById<View>(R.id.toolbar)!! }
    private val enableVpn: View by lazy { activity.findViewById<View>(R.id.enable_vpn)!! }
    private val scrollSpacer: View by lazy { activity.findViewById<View>(R.id.scroll_spacer)!! }
    private val scrollDim: View by lazy { activity.findViewById<View>(R.id.dim)!! }
    private val showCardButton: View by lazy { activity.findViewById<View>(R.id.show_card)!! }

    constructor(activity: AbstractMainActivity) : this(
        activity,
        RegionSelectionCard(activity),
        QuickLaunchCard(activity),
        YoutubeCard(activity)
    )

    /**
     * Sets up overall bottom card UI logic
     */
    fun setup() {
        // The spacer covers the area above the cards, so touches on it are forwarded to the enable
        // button underneath; its return value tells the scroll view whether the touch was
        // consumed.
        scrollSpacer.setOnTouchListener { _, event ->
            enableVpn.dispatchTouchEvent(event)
        }
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            val scrollPosition = scrollView.scrollY.toDouble()
            // Scroll is measured against MAX_Y_SCROLL converted with dpToPx, so 250 scrolled in that
            // unit gives 1.0 and further scrolling goes above 1.
            val scrollPercent = computeScrollPercent(
                scrollPosition,
                MAX_Y_SCROLL.dpToPx(activity)
            )

            dimUi(scrollPercent)
            fadeUi(scrollPercent)
            computeHiddenUi(scrollPercent)
        }
        showCardButton.setOnClickListener {
            // A rotation of 180 means the cards are already raised past HIDE_UI_SCROLL_PERCENT, so
            // the button lowers them again.
            if (showCardButton.rotation == 180F) {
                scrollView.smoothScrollTo(0, 0)
            } else {
                val child = scrollView.getChildAt(0)
                scrollView.smoothScrollTo(0, child.height)
            }
        }
        // Posted so the content view has been measured before its height is used to size the
        // spacer.
        scrollSpacer.post { initializeUi() }
    }

    /**
     * Updates highlighted region text and awaits RegionSelection's UI to be removed
     */
    fun updateRegionUi() {
        // Fades out region text
        regionSelection.allRegionsContainer.visibility = View.INVISIBLE

        // The delay gives the fade-out of the region text time to finish before the layouts are
        // removed and rebuilt.
        scrollView.postDelayed({
            // Removes all region layouts
            regionSelection.availableRegionHolder.removeAllViews()

            // Initializes Region's UI, and fades in very quickly
            regionSelection.initialize()
        }, 500)
    }

    /**
     * Updates QuickLaunch's UI, and fades in very quickly
     */
    fun updateQuickLaunchUi() {
        quickLaunch.initialize()
    }

    fun updateYoutubeUi() {
        youtubeCard.initialize()
    }

    /**
     * Initializes UI for all bottom card items
     */
    private fun initializeUi() {
        // Spacer fills the screen except the bottom 164 (through dpToPx), leaving that much of the
        // cards visible before scrolling.
        scrollSpacer.layoutParams.height = contentView.height - 164.dpToPx(activity)
        scrollSpacer.invalidate()
        scrollSpacer.requestLayout()

        for (card in cards) {
            card.initialize()
        }
    }

    internal fun dimUi(scrollPercent: Float) {
        // Dim follows scroll but is capped at 0.15, e.g. 0.1 gives 0.1 and 0.4 gives 0.15.
        scrollDim.alpha = if (scrollPercent > MAX_SCROLL_DIM) MAX_SCROLL_DIM.toFloat() else scrollPercent
    }

    internal fun fadeUi(scrollPercent: Float) {
        // Alpha reaches zero once the scroll percent hits 50%
        val alpha = 1F - (scrollPercent * 2)
        mainContent.alpha = alpha
        titleHolder.alpha = alpha
        toolbar.alpha = alpha
    }

    internal fun computeHiddenUi(scrollPercent: Float) {
        if (scrollPercent > HIDE_UI_SCROLL_PERCENT) hideContentUi() else showContentUi()
    }

    internal fun hideContentUi() {
        showCardButton.rotation = 180F
    }

    internal fun showContentUi() {
        showCardButton.rotation = 0F
    }

    internal fun computeScrollPercent(scrollDistance: Double, totalScrollHeight: Int): Float {
        // A totalScrollHeight of zero gives infinity or NaN rather than an exception, since this
        // is floating-point division.
        return (scrollDistance / totalScrollHeight.toDouble()).toFloat()
    }

    companion object {
        const val HIDE_UI_SCROLL_PERCENT = 0.55
        const val MAX_Y_SCROLL = 250
        const val MAX_SCROLL_DIM = 0.15
    }
}
