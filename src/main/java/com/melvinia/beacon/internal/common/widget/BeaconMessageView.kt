/*
 * Builds its four children in code, stacked vertically and centred, and fills them through setup.
 * showError and showDefaultMessage both call setup, and showError may then reveal Retry.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.ui.R

/** An icon, a title, a message and an optional Retry button: the error and empty panel. */
internal class BeaconMessageView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val icon = ImageView(context)
    private val title = TextView(context)
    private val message = TextView(context)
    private val retry = Button(context).apply { setText(R.string.hs_beacon_retry) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        listOf(icon, title, message, retry).forEach { addView(it) }
    }

    fun setup(title: String, message: String, @DrawableRes icon: Int) {
        this.icon.setImageResource(icon)
        this.title.text = title
        this.message.text = message
        // Hidden on every setup so that a Retry from an earlier error does not stay on a later
        // message.
        retry.hide()
        // Makes the panel itself visible.
        show()
    }

    /** A null retry leaves the Retry button hidden. */
    fun showError(failure: LoadState.Failure, retry: (() -> Unit)?) {
        // An exception with no message shows an empty message line under the error title.
        setup(context.getString(R.string.hs_beacon_error_title), failure.exception.message ?: "", R.drawable.hs_beacon_ic_config_error)
        retry?.let { onRetry ->
            this.retry.setOnClickListener { onRetry() }
            this.retry.show()
        }
    }

    /**
     * Uses an empty title with the search-empty text and the doc icon.
     */
    fun showDefaultMessage() =
        setup("", context.getString(R.string.hs_beacon_search_empty), R.drawable.hs_beacon_ic_suggestion_doc)
}
