/* Stand-in for android-youtube-player 8.x (com.pierfrancescosoffritti.androidyoutubeplayer, not served by Maven Central): a listener whose events do nothing until overridden. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    @Override
    public void onReady() {
    }
}
