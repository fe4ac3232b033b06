/*
 * One row in an attachment list. It shows a file's name, its formatted size and a fixed media-type
 * icon, and switches between a progress bar and a delete button. bindAttachment fills in the text.
 * bindWithListeners is used for an uploaded attachment: it wires row and delete clicks to
 * callbacks and shows the delete button. showProgress and showDelete toggle the same two views in
 * opposite directions.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.melvinia.beacon.internal.domain.attachments.FileSizeFormatter
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.ui.R

internal class BeaconAttachmentsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the last bound attachment; each bind method overwrites it.
     */
    private var attachment: Attachment? = null

    private val progress by lazy {
        findViewById<ProgressBar>(R.id.compose_attachments_progress)
    }

    private val fileName by lazy {
        findViewById<TextView>(R.id.compose_attachments_file_name)
    }

    private val fileSize by lazy {
        findViewById<TextView>(R.id.compose_attachments_file_size)
    }

    private val mediaType by lazy {
        findViewById<ImageView>(R.id.compose_attachments_media_type_icon)
    }

    private val delete by lazy {
        findViewById<ImageView>(R.id.compose_attachments_delete)
    }

    fun showProgress() {
        delete.hide()
        progress.show()
    }

    fun bindAttachment(attachment: Attachment) {
        this.attachment = attachment

        fileName.text = attachment.fileName
        fileSize.text = FileSizeFormatter.format(attachment.fileSize)
        mediaType.setImageResource(R.drawable.hs_beacon_ic_media_type_attachment)
    }

    fun bindWithListeners(
        attachment: AttachmentState.Uploaded,
        itemClick: (AttachmentState.Uploaded) -> Unit,
        deleteClick: (AttachmentState.Uploaded) -> Unit
    ) {
        this.attachment = attachment.attachment

        // Both callbacks capture the Uploaded state passed in, and setOnClickListener replaces any
        // earlier listener, so rebinding a reused row points clicks at the new attachment.
        setOnClickListener { itemClick(attachment) }

        delete.setOnClickListener { deleteClick(attachment) }

        // This leaves the same end state as showDelete: progress hidden and delete visible.
        progress.hide()
        delete.show()
    }

    fun showDelete() {
        delete.show()
        progress.hide()
    }
}
