/* Stand-in for android-youtube-player 8.x (com.pierfrancescosoffritti.androidyoutubeplayer, not served by Maven Central): the player view. initialize hands the
 * listener a player, then tells the player's listeners it is ready; release drops them. */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

public class YouTubePlayerView extends TextView {
    private YouTubePlayer player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no network to watch here, so handleNetworkEvents changes nothing. */
    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        player = new YouTubePlayer(this);
        initListener.onInitSuccess(player);
        // Runs before initialize returns, so only listeners added in onInitSuccess hear onReady.
        for (YouTubePlayerListener listener : player.listeners) {
            listener.onReady();
        }
    }

    public void release() {
        if (player != null) {
            player.listeners.clear();
            player = null;
        }
    }
}
