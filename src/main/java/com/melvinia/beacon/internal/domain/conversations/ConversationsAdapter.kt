/*
 * Turns conversation previews into list rows for a LoadMoreAdapter. The nested view holder shows
 * or hides the received label, the last-message preview, the info layout, the thread count and the
 * agent avatars, based on the preview's first and last threads and on whether their authors are
 * the user. Each bind sets the visibility of every one of these views on every path, so a recycled
 * row never keeps state from an earlier item.
 */
package com.melvinia.beacon.internal.domain.conversations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.common.list.LoadMoreAdapter
import com.melvinia.beacon.internal.common.widget.BeaconParticipantsView
import com.melvinia.beacon.internal.core.extensions.relativeTime
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.ui.R

internal class ConversationsAdapter(
    itemClick: (BeaconConversationPreview) -> Unit
) : LoadMoreAdapter<BeaconConversationPreview>(
        itemClick,
        false
) {

    /**
     * The layout is inflated with attachToRoot false, so the RecyclerView attaches the row itself.
     */
    override fun createContentViewHolder(parent: ViewGroup): LoadMoreAdapter.BaseViewHolder<BeaconConversationPreview> {
        val view = LayoutInflater.from(parent.context).inflate(getContentViewType(), parent, false)
        return ConversationViewHolder(view)
    }

    /**
     * The layout resource id also serves as the content view type.
     */
    override fun getContentViewType(): Int {
        return R.layout.hs_beacon_view_conversations_item
    }

    /**
     * Each child view is looked up once per holder rather than on every bind.
     */
    class ConversationViewHolder(private val view: View) : LoadMoreAdapter.BaseViewHolder<BeaconConversationPreview>(view) {
        private val receivedView: TextView = view.findViewById(R.id.conversations_item_received)
        private val lastThreadView: TextView = view.findViewById(R.id.conversations_item_last_thread)
        private val firstThreadView: TextView = view.findViewById(R.id.conversations_item_first_thread)
        private val lastUpdatedView: TextView = view.findViewById(R.id.conversations_item_last_updated)
        private val infoLayout: View = view.findViewById(R.id.conversations_info_layout)
        private val threadCountView: TextView = view.findViewById(R.id.conversations_item_total_threads)
        private val agentsView: BeaconParticipantsView = view.findViewById(R.id.conversations_item_agents)

        override fun bind(
            message: BeaconConversationPreview,
            itemClick: (BeaconConversationPreview) -> Unit
        ) {
            with (message) {
                firstThreadView.text = subject

                // With a last thread, the received label is hidden here only as a starting point;
                // the firstThread block below sets its final visibility.
                lastThread?.let { last ->
                    receivedView.hide()

                    lastThreadView.show()
                    infoLayout.show()

                    // The preview text appears only when someone other than the user wrote the
                    // last thread; if the author is the user or is null, the line is hidden.
                    last.createdBy?.let { createdBy ->
                        if (createdBy.isSelf) {
                            lastThreadView.hide()
                        } else {
                            lastThreadView.text = last.preview
                            lastThreadView.show()
                        }
                    } ?: lastThreadView.hide()

                    lastUpdatedView.text = lastUpdatedView.resources.getString(
                            R.string.hs_beacon_conversations_last_updated,
                            last.createdAt.relativeTime()
                    )
                } ?: run {
                    infoLayout.hide()
                    lastThreadView.hide()
                }

                // The count is shown only when there is a last thread; for example, a threadCount
                // of 3 displays "3".
                if (lastThread != null) {
                    threadCountView.show()
                    threadCountView.text = threadCount.toString()
                } else {
                    threadCountView.hide()
                }

                if (agents.isNotEmpty()) {
                    agentsView.showParticipants(agents)
                    agentsView.show()
                } else {
                    agentsView.hide()
                }

                // Outcomes of the checks below: first thread by the user and no last thread shows
                // the label; first thread by the user and last thread by the user, or by an
                // unknown author, shows it; a last thread by someone else hides it; a first thread
                // by someone else, or by an unknown author, hides it.
                firstThread.createdBy?.let { createdBy ->
                    if (createdBy.isSelf && lastThread == null) {
                        receivedView.show()
                    } else {
                        if (createdBy.isSelf) {
                            // The !! is safe only because of the branch above: reaching this point
                            // with isSelf true means lastThread is non-null.
                            lastThread!!.createdBy?.let { last ->
                                if (last.isSelf) {
                                    receivedView.show()
                                } else {
                                    receivedView.hide()
                                }
                            } ?: receivedView.show()
                        } else {
                            receivedView.hide()
                        }
                    }

                } ?: receivedView.hide()
            }

            // The listener is set again on every bind, so a recycled row reports its current item.
            view.setOnClickListener { itemClick(message) }
        }

    }

}
