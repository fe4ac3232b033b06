package com.selvolio.android.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.selvolio.android.R
import com.selvolio.android.util.ShareUtils

/**
 * Full-screen overlay that adds itself to the activity's content view on show and removes itself
 * after the fade-out on hide.
 */
class ShareMenuView(context: Activity) : FrameLayout(context) {

    private val parent = context.findViewById<ViewGroup>(android.R.id.content)!!
    private val facebook: View
    private val twitter: View
    private val share: View

    /**
     * Guards show and hide so the view is never added to the parent twice; stays true until the
     * delayed removal runs.
     */
    private var isShowing = false

    /** True from a hide until its delayed removal, so a second hide meanwhile does nothing. */
    private var isHiding = false

    companion object {
        const val DEFAULT_FADE_ANIMATION_TIME = 400
    }

    init {
        // Inflate the menu and wire up the share targets
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        context.layoutInflater.inflate(R.layout.core_view_share_menu, this, true)
        facebook = findViewById(R.id.core_facebook)!!
        facebook.setOnClickListener {
            ShareUtils.shareToFacebook(context)
            hide()
        }
        twitter = findViewById(R.id.core_twitter)!!
        twitter.setOnClickListener {
            ShareUtils.shareToTwitter(context)
            hide()
        }
        share = findViewById(R.id.core_share)!!
        share.setOnClickListener {
            ShareUtils.shareGeneric(context)
            hide()
        }
        findViewById<View>(R.id.core_background)!!.setOnClickListener {
            hide()
        }
    }

    fun show() {
        // A second show while visible, or while a hide is still fading out, is ignored; adding an
        // attached view again would throw.
        if (isShowing) return
        isShowing = true
        parent.addView(this)

        // Animate the background opacity
        val animator =
            ObjectAnimator.ofFloat(this, ALPHA, 0.0f, 1.0f)
        animator.duration = DEFAULT_FADE_ANIMATION_TIME.toLong()
        animator.start()

        // Animate social items
        PopAnimator(facebook).expand(200)
        PopAnimator(twitter).expand(400)
        PopAnimator(share).expand(600)
    }

    /**
     * Returns false when already hidden or hiding so a caller such as a back handler can tell
     * whether the menu consumed the event.
     */
    fun hide(): Boolean {
        if (!isShowing || isHiding) return false
        isHiding = true

        // Animate the background opacity
        val animator =
            ObjectAnimator.ofFloat(this, ALPHA, 1.0f, 0.0f)
        animator.duration = DEFAULT_FADE_ANIMATION_TIME.toLong()
        animator.start()

        // Hide social items
        PopAnimator(facebook).compress()
        PopAnimator(twitter).compress()
        PopAnimator(share).compress()

        // Remove the pane once the fade-out has finished
        Handler().postDelayed( {
            parent.removeView(this)
            isShowing = false
            isHiding = false
        }, DEFAULT_FADE_ANIMATION_TIME.toLong())
        return true
    }

}
