/*
 * Shows up to five conversation participants as avatar views inside a child layout that is
 * inflated when XML inflation finishes. The avatar views are looked up lazily, so they resolve
 * only after onFinishInflate has added that layout, and showParticipants fills them in list order.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.melvinia.beacon.internal.model.BeaconConversationParticipant
import com.melvinia.beacon.ui.R

internal class BeaconParticipantsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun showParticipants(agents: List<BeaconConversationParticipant>) {
        // Ordered from five down to one, so the first participant fills avatarFive; with three
        // participants, avatarFive, avatarFour and avatarThree are shown.
        val views = listOf(
            avatarFive,
            avatarFour,
            avatarThree,
            avatarTwo,
            avatarOne
        )
        for (position in agents.indices) {
            val participant = agents[position]
            // Participants past the fifth have no view and are skipped.
            if (position < views.size) {
                views[position].apply {
                    visibility = View.VISIBLE
                    setAvatar(participant.initials, participant.image)
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        View.inflate(context, R.layout.hs_beacon_view_participants, this)
    }

    /**
     * Lazy so the lookup runs on first use, after onFinishInflate has inflated the child layout.
     */
    private val avatarFive by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_five)
    }

    private val avatarFour by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_four)
    }

    private val avatarThree by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_three)
    }

    private val avatarTwo by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_two)
    }

    private val avatarOne by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_one)
    }

}
