/*
 * View and widget helpers: lambda-based text watchers, visibility toggles, fades timed by the
 * platform's short animation duration, animated app bar collapse and expand, ListView header and
 * footer checks, and Glide image loading. crossfade and fadeIn call show and hide to set
 * visibility around their alpha animations.
 */
package com.melvinia.beacon.internal.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.google.android.material.appbar.AppBarLayout

/**
 * A null callback is skipped, and the watcher is returned so the caller can later pass it to
 * removeTextChangedListener.
 */
internal fun EditText.addTextWatcher(
        beforeTextChanged: ((s: CharSequence, start: Int, count: Int, after: Int) -> Unit)? = null,
        onTextChanged: ((s: CharSequence, start: Int, before: Int, count: Int) -> Unit)? = null,
        afterTextChanged: ((s: Editable) -> Unit)? = null): TextWatcher {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            beforeTextChanged?.invoke(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            onTextChanged?.invoke(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable) {
            afterTextChanged?.invoke(s)
        }
    }

    addTextChangedListener(watcher)
    return watcher
}

internal fun EditText.afterTextChanged(action: (s: Editable) -> Unit) = addTextWatcher(afterTextChanged = action)

internal fun AppBarLayout.collapse() = setExpanded(false, true)

internal fun View.crossfade(hiding: View) {
    val shortAnimTime: Long = this.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    // Alpha is zeroed before the view becomes visible so that it fades in from transparent instead
    // of appearing at full opacity first.
    this.alpha = 0f
    this.show()

    // Clearing the listener drops any end action left on this view's animator, such as a hide from
    // an earlier crossfade in which this was the outgoing view.
    this.animate()
            .alpha(1f)
            .setDuration(shortAnimTime)
            .setListener(null)

    hiding.animate()
            .alpha(0f)
            .setDuration(shortAnimTime)
            .setListener(object : AnimatorListenerAdapter() {
                // The outgoing view becomes GONE only after its fade finishes, so from then on it
                // takes no layout space and gets no touches.
                override fun onAnimationEnd(animation: Animator) {
                    hiding.hide()
                }
            })
}

internal fun AppBarLayout.expand() = setExpanded(true, true)

internal fun View.fadeIn() {
    val shortAnimTime: Long = this.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    this.alpha = 0f
    this.show()

    this.animate()
            .alpha(1f)
            .setDuration(shortAnimTime)
            .setListener(null)
}

internal fun View.hide() {
    this.visibility = View.GONE
}

internal fun View.invisible() {
    this.visibility = View.INVISIBLE
}

internal fun ListView.isFooterAdded() = footerViewsCount > 0

internal fun ListView.isHeaderAdded() = headerViewsCount > 0

/**
 * The receiver supplies only the Glide context, and the centre-cropped image goes into the given
 * target.
 */
internal fun ImageView.loadImage(imageUrl: String, target: DrawableImageViewTarget) {
    Glide.with(this.context)
            .load(imageUrl)
            .apply(RequestOptions().centerCrop())
            .into(target)
}

internal fun EditText.setTextAndSelect(text: String) {
    this.setText(text)
    // Places the caret after the last character, so the text "abc" gives selection index 3.
    this.setSelection(text.length)
}

internal fun View.show() {
    this.visibility = View.VISIBLE
}
