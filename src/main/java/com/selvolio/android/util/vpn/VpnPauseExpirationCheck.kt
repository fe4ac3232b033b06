/*
 * Treats the VPN as paused while the stored pause expiration, in seconds, is later than the
 * current time.
 */
package com.selvolio.android.util.vpn

import android.content.Context

import com.selvolio.android.data.Config
import com.selvolio.android.util.TimeUtils

object VpnPauseExpirationCheck {

    fun isPaused(context: Context) = isPaused(Config.getInstance(context))

    fun isPaused(config: Config) : Boolean {
        return config.pauseExpiration > TimeUtils.currentTimeInSeconds()
    }

}
