/*
 * Shows a collapsible list of attachment rows and keeps it in step with attachment upload,
 * download and delete events passed to bindState. Rows live in a map keyed by file name, while
 * uploaded ids are kept in a separate set for copyValues. Adding the first row shows this whole
 * view, and removing the last row hides it again. The header title shows the number of rows, and
 * clicking the header expands or collapses the list. The views found by the lazy fields exist only
 * after onFinishInflate has inflated the layout into this view.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.ui.R

internal class BeaconAttachmentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }
    /**
     * Resolved on first use, so it must not be read before onFinishInflate has inflated the layout
     * that holds this id.
     */
    val root: LinearLayout by lazy { findViewById<LinearLayout>(R.id.attachments_root) }
    val expandablePanel: View by lazy { findViewById<View>(R.id.attachments_header) }
    val expandableIcon: View by lazy { findViewById<View>(R.id.attachments_expand_icon) }
    val attachmentsTitle: TextView by lazy { findViewById<TextView>(R.id.attachments_title) }

    // Ids of uploaded attachments
    var values: MutableSet<String> = mutableSetOf<String>()

    /**
     * Keyed by file name, so two attachments with the same name share one row. The size of this
     * map drives the title count and attachmentCount.
     */
    var attachments: MutableMap<String, BeaconAttachmentsItemView> = HashMap()

    /**
     * Maps each attachment state to a change in the rows. Failed uploads and deletions remove a
     * row, and download states switch a row between progress and delete icons. States for a file
     * name with no row are ignored, except FailedDownload, which still shows its message.
     */
    fun bindState(
        attachmentState: AttachmentState,
        itemClick: (AttachmentState.Uploaded) -> Unit,
        deleteClick: (AttachmentState.Uploaded) -> Unit
    ) {
        when (attachmentState) {
            is AttachmentState.Uploading -> {
                bindItem(attachmentState.attachment)
            }
            is AttachmentState.Uploaded -> {
                // The id is recorded even when a row for this name already exists, so the set can
                // hold more entries than there are rows.
                values.add(attachmentState.attachmentId)
                val fileName = attachmentState.attachment.fileName

                // A row is normally created by an earlier Uploading state. This creates one when
                // Uploaded arrives without it.
                if (attachments[fileName] == null) {
                    bindItem(attachmentState.attachment)
                }

                attachments[fileName]?.bindWithListeners(
                    attachment = attachmentState,
                    itemClick = itemClick,
                    deleteClick = deleteClick
                )
            }
            is AttachmentState.FailedUpload -> {
                val fileName = attachmentState.fileName

                attachments[fileName]?.let {
                    // The message is anchored to the row before the row is detached below.
                    Snackbar
                        .make(
                            it,
                            resources.getString(R.string.hs_beacon_message_error_uploading_attachment, fileName),
                            Snackbar.LENGTH_LONG
                        )
                        .show()

                    // The map entry is removed before removeItemView so that its updateTitle call
                    // counts the row as already gone.
                    attachments.remove(fileName)
                    removeItemView(it)
                }
            }
            is AttachmentState.FailedDownload -> {
                val fileName = attachmentState.fileName

                Snackbar
                    .make(
                        this,
                        resources.getString(R.string.hs_beacon_message_error_downloading_attachment, fileName),
                        Snackbar.LENGTH_LONG
                    )
                    .show()

                attachments[fileName]?.showDelete()
            }
            is AttachmentState.Deleted -> {
                values.remove(attachmentState.attachmentId)
                val fileName = attachmentState.attachment.fileName

                // Here the row is detached before the map entry is removed, so the title is
                // refreshed again below with the reduced count.
                attachments[fileName]?.let {
                    removeItemView(it)
                    attachments.remove(fileName)
                }

                updateTitle()
            }
            is AttachmentState.Downloading -> {
                val fileName = attachmentState.attachment.attachment.fileName
                attachments[fileName]?.showProgress()
            }
            is AttachmentState.Downloaded -> {
                val fileName = attachmentState.attachment.attachment.fileName
                attachments[fileName]?.showDelete()
            }
        }
    }

    /**
     * The title is updated before the row is added, but the map already holds the new entry, so
     * the count includes it. For example, the second row gives a count of 2.
     */
    private fun addItemView(view: View) {
        updateTitle()

        // Shows this whole view when the first row is added, which reverses the hide() in
        // removeItemView.
        if (root.childCount == 0) {
            show()
        }

        root.addView(view)
    }

    /**
     * Creates and registers a row only if none exists for the file name, then binds the attachment
     * to that row each time it is called. A repeated Uploading state therefore rebinds the same
     * row.
     */
    private fun bindItem(attachment: Attachment) {
        if (attachments[attachment.fileName] == null) {
            // Inflated with this view as the parent for layout params but not attached. The row is
            // added to root in addItemView.
            val itemView = inflater.inflate(
                R.layout.hs_beacon_view_attachment_item,
                this,
                false
            ) as BeaconAttachmentsItemView

            attachments[attachment.fileName] = itemView
            addItemView(itemView)
        }

        attachments[attachment.fileName]?.bindAttachment(
            attachment = attachment
        )
    }

    private fun removeItemView(view: View) {
        root.removeView(view)

        if (root.childCount == 0) {
            hide()
        } else {
            updateTitle()
        }
    }

    /**
     * The format string gets the number of entries in the attachments map, not the size of values.
     */
    private fun updateTitle() {
        attachmentsTitle.text = resources.getString(R.string.hs_beacon_message_attachments, attachments.size)
    }

    /**
     * Returns a snapshot list, so callers cannot change the id set through it.
     */
    fun copyValues(): List<String> {
        return values.toList()
    }

    fun attachmentCount(): Int {
        return attachments.keys.size
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Adds the attachments layout as children of this view. Every lazy view lookup depends on
        // this call having run.
        inflate(context, R.layout.hs_beacon_view_beacon_attachments, this)

        // Each click toggles only the list body and leaves the header visible. The icon turns 180
        // degrees relative to its current angle, so it alternates between two positions.
        expandablePanel.setOnClickListener {
            if (root.visibility == View.VISIBLE) {
                root.hide()
            } else {
                root.show()
            }

            // Rotate animation
            expandableIcon
                .animate()
                .rotationBy(180f).apply {
                    duration = 200L
                }
        }
    }
}
