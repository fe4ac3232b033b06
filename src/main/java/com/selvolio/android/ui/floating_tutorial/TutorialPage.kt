package com.selvolio.android.ui.floating_tutorial

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.selvolio.android.R

/**
 * One page of a [FloatingTutorialActivity]. The activity calls [initPage] when it shows the page.
 */
@SuppressLint("ViewConstructor")
abstract class TutorialPage(protected val activity: FloatingTutorialActivity) : FrameLayout(activity) {
    /**
     * Defaults to "next". The activity reads it each time the page is shown, right after initPage.
     */
    @StringRes
    internal var nextButtonText = R.string.core_next
        private set

    abstract fun initPage()

    /**
     * The text of the button under this page.
     */
    fun setNextButtonText(@StringRes text: Int) {
        nextButtonText = text
    }

    fun setContentView(@LayoutRes layout: Int) {
        // Earlier content is cleared, so a second call replaces the layout instead of stacking on
        // it.
        removeAllViews()
        LayoutInflater.from(context).inflate(layout, this, true)
    }
}
