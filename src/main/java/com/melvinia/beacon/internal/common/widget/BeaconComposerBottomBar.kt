/*
 * Inflates the bottom bar layout into itself once its XML has been inflated, then sets visibility,
 * the enabled look and click callbacks on each bindState or render call.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.setEnabledAndApplyBackgroundColor
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.ui.R

/**
 * The composer's bottom bar: an attach button, shown when attachments are allowed, and a send
 * button coloured as enabled when the message can be sent.
 */
internal class BeaconComposerBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy so the lookups run after onFinishInflate has added the children; the first result is
     * cached, so neither button may be read earlier.
     */
    private val attachButton by lazy { findViewById<ImageButton>(R.id.beacon_composer_attach) }
    private val sendButton by lazy { findViewById<ClickableDisabledButton>(R.id.beacon_composer_send) }

    override fun onFinishInflate() {
        super.onFinishInflate()
        View.inflate(context, R.layout.hs_beacon_view_composer_bottom_bar, this)
        attachButton.applyBeaconColor()
    }

    fun bindState(allowAttachment: Boolean, formValid: Boolean, sendMessage: () -> Unit, attachFile: () -> Unit) {
        if (allowAttachment) attachButton.show() else attachButton.hide()
        // Listeners are set even when the button is hidden, and each call replaces the previous
        // ones.
        attachButton.setOnClickListener { attachFile() }
        sendButton.setEnabledAndApplyBackgroundColor(formValid)
        sendButton.setOnClickListener { sendMessage() }
    }

    /**
     * Maps viewVisible to allowAttachment, sending to formValid, onSendReplyClick to sendMessage
     * and onAttachmentsClick to attachFile.
     */
    fun render(viewVisible: Boolean, sending: Boolean, onAttachmentsClick: () -> Unit, onSendReplyClick: () -> Unit) =
        bindState(viewVisible, sending, onSendReplyClick, onAttachmentsClick)
}
