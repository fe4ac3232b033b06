package com.selvolio.android.ui.floating_tutorial

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.selvolio.android.R

/**
 * Shows its pages one at a time in a floating card over the previous screen. The button under
 * the page moves on to the next page, and after the last one it closes the card.
 */
abstract class FloatingTutorialActivity : AppCompatActivity() {
    private val card by lazy { findViewById<View>(R.id.tutorial_card) }
    private val pageHolder by lazy { findViewById<ViewGroup>(R.id.tutorial_page_holder) }
    private val nextButton by lazy { findViewById<Button>(R.id.tutorial_next) }
    /**
     * The pages are built once, on first use in showPage(0), after setContentView.
     */
    private val tutorialPages by lazy { getPages() }
    /**
     * -1 until the first page is shown.
     */
    private var current = -1

    abstract fun getPages(): List<TutorialPage>

    // android-all marks Activity.findViewById @Nullable; the layout holds every view looked up.
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_floating_tutorial)
        // Each press advances from current. Past the last page, showPage closes the card instead.
        nextButton.setOnClickListener { showPage(current + 1) }
        showPage(0)
        // The first page is in place before the card fades in. The card starts 200 px low and
        // slides up over 250 ms.
        card.alpha = 0f
        card.translationY = CARD_SLIDE
        card.animate().alpha(1f).translationY(0f).setDuration(ANIMATION_MS).start()
    }

    private fun showPage(index: Int) {
        if (index >= tutorialPages.size) {
            animateClosed()
            return
        }
        current = index
        val page = tutorialPages[index]
        // Only one page is attached at a time.
        pageHolder.removeAllViews()
        pageHolder.addView(page)
        // The page is attached before it inflates. nextButtonText is read only after initPage,
        // because initPage may change it, as the subscription page does with Cancel.
        page.initPage()
        nextButton.setText(page.nextButtonText)
    }

    override fun onBackPressed() = animateClosed()

    /**
     * Slides the card out, then finishes with no window animation.
     */
    fun animateClosed() {
        // finish waits for the slide-out to end.
        card.animate().alpha(0f).translationY(CARD_SLIDE).setDuration(ANIMATION_MS).withEndAction {
            finish()
            // Called right after finish, this keeps the system exit animation from playing over
            // the slide.
            overridePendingTransition(0, 0)
        }.start()
    }

    companion object {
        private const val ANIMATION_MS = 250L
        private const val CARD_SLIDE = 200f
    }
}
