/*
 * Binds conversation threads into a LoadMoreAdapter, one row per thread with author, relative
 * date, HTML body and a clickable line per attachment. The holder is an inner class, so each
 * attachment tap can carry the conversation id the adapter was built with.
 */
package com.melvinia.beacon.internal.domain.conversation

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.internal.common.list.LoadMoreAdapter
import com.melvinia.beacon.internal.common.widget.BeaconAvatarView
import com.melvinia.beacon.internal.common.widget.HtmlImageGetter
import com.melvinia.beacon.internal.core.extensions.relativeTime
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconAttachment
import com.melvinia.beacon.internal.model.BeaconThreadAuthor
import com.melvinia.beacon.internal.model.BeaconThreadUI
import com.melvinia.beacon.ui.R

/**
 * A conversation's threads, newest first (the screen's list is reversed); a tap on a thread's
 * attachment reports it with the conversation's id.
 */
internal class ConversationAdapter(
    private val conversationId: String,
    private val onAttachmentClick: (BeaconAttachment, String) -> Unit
) : LoadMoreAdapter<BeaconThreadUI>({}, true) {

    fun clear() = clearItems()

    fun addThreads(threads: List<BeaconThreadUI>) = addItems(threads)

    // The layout id doubles as the content view type.
    override fun getContentViewType(): Int = R.layout.hs_beacon_view_conversation_thread_item

    override fun createContentViewHolder(parent: ViewGroup): BaseViewHolder<BeaconThreadUI> =
        ThreadViewHolder(LayoutInflater.from(parent.context).inflate(getContentViewType(), parent, false))

    // Inner so that bind can reach conversationId and onAttachmentClick.
    inner class ThreadViewHolder(view: View) : BaseViewHolder<BeaconThreadUI>(view) {
        private val avatar: BeaconAvatarView = view.findViewById(R.id.conversation_thread_avatar)
        private val author: TextView = view.findViewById(R.id.conversation_thread_author)
        private val date: TextView = view.findViewById(R.id.conversation_thread_date)
        private val body: TextView = view.findViewById(R.id.conversation_thread_body)
        private val attachments: LinearLayout = view.findViewById(R.id.conversation_thread_attachments)

        override fun bind(item: BeaconThreadUI, onItemClick: (BeaconThreadUI) -> Unit) {
            // Customer threads show avatar and name; Self threads hide both, so the user's own
            // messages carry no author line.
            when (val createdBy = item.author) {
                is BeaconThreadAuthor.Customer -> {
                    avatar.show()
                    avatar.setAvatar(createdBy.initials, createdBy.image)
                    author.text = createdBy.name
                    author.show()
                }
                BeaconThreadAuthor.Self -> {
                    avatar.hide()
                    author.hide()
                }
            }
            // A createdAt that does not parse as an ISO-8601 offset timestamp is shown as it is.
            date.text = item.createdAt.relativeTime()
            // Compact mode separates block elements with single line breaks rather than blank
            // lines; image tags go to an HtmlImageGetter made for this body view.
            body.text = Html.fromHtml(item.body, Html.FROM_HTML_MODE_COMPACT, HtmlImageGetter(body), null)

            // Holders are recycled, so the previous thread's attachment rows are removed before
            // this thread's are added.
            attachments.removeAllViews()
            item.attachments.forEach { attachment ->
                attachments.addView(TextView(attachments.context).apply {
                    text = attachment.filename
                    // Passes the attachment with the adapter's conversation id.
                    setOnClickListener { onAttachmentClick(attachment, conversationId) }
                })
            }
        }
    }
}
