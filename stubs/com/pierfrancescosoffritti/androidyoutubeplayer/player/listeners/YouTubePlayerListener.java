/* Stand-in for android-youtube-player 8.x (com.pierfrancescosoffritti.androidyoutubeplayer, not served by Maven Central): the player's events. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public interface YouTubePlayerListener {
    void onReady();
}
