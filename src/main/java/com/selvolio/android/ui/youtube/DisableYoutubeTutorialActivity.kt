package com.selvolio.android.ui.youtube

import android.app.Activity
import android.os.Build
import android.os.Bundle

import com.selvolio.android.R
import com.selvolio.android.ui.ActionBarHider
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView

/**
 * Prompts the user to follow steps to disable Youtube.
 */
class DisableYoutubeTutorialActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActionBarHider.apply(this)

        // The action bar is hidden before the layout is set.
        setContentView(R.layout.core_activity_disable_youtube_tutorial)

        // Samsung devices above API 25 get their own video
        val videoId = if (Build.VERSION.SDK_INT > 25 && android.os.Build.MANUFACTURER.toLowerCase() == "samsung") {
            "5UnVuoDC8VQ"
        } else {
            "vvijO8_7KwQ"
        }
        // The video is loaded once the player is ready.
        findViewById<YouTubePlayerView>(R.id.youtubePlayer).initialize(VideoLoadingInitListener(videoId), true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player view is looked up again here and released after super.onDestroy.
        findViewById<YouTubePlayerView>(R.id.youtubePlayer).release()
    }
}
