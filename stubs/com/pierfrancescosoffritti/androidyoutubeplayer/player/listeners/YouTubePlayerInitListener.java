/* Stand-in for android-youtube-player 8.x (com.pierfrancescosoffritti.androidyoutubeplayer, not served by Maven Central): told when the player is ready for listeners. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;

public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);
}
