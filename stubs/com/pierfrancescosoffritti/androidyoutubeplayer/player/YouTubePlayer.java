/* Stand-in for android-youtube-player 8.x (com.pierfrancescosoffritti.androidyoutubeplayer, not served by Maven Central): the player. No video is fetched or played;
 * loadVideo shows the id of the loaded video in the player view. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    private final YouTubePlayerView view;
    final List<YouTubePlayerListener> listeners = new ArrayList<>();

    YouTubePlayer(YouTubePlayerView view) {
        this.view = view;
    }

    public void addListener(YouTubePlayerListener listener) {
        listeners.add(listener);
    }

    public void loadVideo(String videoId, float startSeconds) {
        view.setText("youtube.com/watch?v=" + videoId + "&t=" + (int) startSeconds);
    }
}
