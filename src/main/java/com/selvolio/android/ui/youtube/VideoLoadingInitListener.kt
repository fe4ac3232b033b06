/*
 * Waits for the player to finish initializing, then registers a listener that starts the given
 * video at 0 seconds. Adding a listener, rather than loading inside onInitSuccess, puts the load
 * off until the player's ready callback.
 */
package com.selvolio.android.ui.youtube

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener

/**
 * Loads the youtube video once the initialized player is ready.
 */
internal class VideoLoadingInitListener(private val videoId: String) : YouTubePlayerInitListener {

    override fun onInitSuccess(youTubePlayer: YouTubePlayer) {
        youTubePlayer.addListener(object : AbstractYouTubePlayerListener() {
            override fun onReady() {
                youTubePlayer.loadVideo(videoId, 0f)
            }
        })
    }
}
