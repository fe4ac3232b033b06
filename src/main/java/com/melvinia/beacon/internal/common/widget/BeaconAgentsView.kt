/*
 * Shows up to five agent avatars, or a placeholder tinted with the primary colour when no agent
 * has an image. The five avatar views and the placeholder are looked up lazily from the layout
 * that onFinishInflate inflates into this view, so showAgents and showPlaceholder may only run
 * after inflation. showAgents remembers the last list it displayed with images and skips all work
 * when it is given an equal list.
 */
package com.melvinia.beacon.internal.common.widget

import android.graphics.PorterDuff
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.extensions.fadeIn
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.ui.R

/**
 * A view consisting of a dynamic number of avatars up to five.
 * Once the limit has been reached, all other agents' avatars will be hidden.
 */
internal class BeaconAgentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val avatarOne by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_one)
    }

    private val avatarTwo by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_two)
    }

    private val avatarThree by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_three)
    }

    private val avatarFour by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_four)
    }

    private val avatarFive by lazy {
        findViewById<BeaconAvatarView>(R.id.previous_message_participant_five)
    }

    private val placeholder by lazy {
        findViewById<ImageView>(R.id.previous_message_placeholder)
    }

    var agents: List<BeaconAgent> = listOf()

    fun showAgents(agents: List<BeaconAgent>) {
        // Only the avatar branch stores the list, so repeated calls with the same all-null list
        // show the placeholder again each time.
        if (this.agents != agents) {
            // An empty list also satisfies all(), so it shows the placeholder.
            if (agents.all { it.image == null }) {
                showPlaceholder()
            } else {
                placeholder.hide()
                this.agents = agents
                // Avatars are filled by position. With three agents, avatars one to three fade in
                // with the images of agents 0 to 2, and avatars four and five are left as they
                // were. Agents after the fifth are never shown. An agent in a mixed list whose
                // image is null still has that null passed to its avatar.
                listOf(
                    avatarOne,
                    avatarTwo,
                    avatarThree,
                    avatarFour,
                    avatarFive
                ).forEachIndexed { i, avatar ->
                    if (i < agents.size) {
                        avatar.fadeIn()
                        val beaconAgent = agents[i]
                        avatar.setImageUrl(beaconAgent.image)
                    }
                }
            }
        }
    }

    fun showPlaceholder() {
        // The plane drawable is tinted with the primary colour; if the drawable cannot be loaded,
        // the placeholder stays as it was.
        ContextCompat.getDrawable(context, R.drawable.hs_beacon_plane)?.let {
            it.setColorFilter(
                ComponentProvider.getProvider(context).colorScheme.primaryColor,
                PorterDuff.Mode.SRC_ATOP
            )
            placeholder.setImageDrawable(it)
            placeholder.fadeIn()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The child layout is added to this view here; the lazy lookups resolve on first use, so
        // they must not be touched before this point.
        View.inflate(context, R.layout.hs_beacon_view_agents, this)
    }
}
