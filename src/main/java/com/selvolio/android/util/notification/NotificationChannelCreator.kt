/*
 * Registers six notification channels with the system NotificationManager on Android 8.0 and
 * later. createChannels has to run before anything is posted to these ids, and the companion's
 * string constants are the ids that builders such as CaCertNotifier pass in. Each channel pairs an
 * id with a localized name and an importance, and the CA certificate and VPN status channels also
 * get the app's raw notification sound.
 */
package com.selvolio.android.util.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import com.selvolio.android.R

@TargetApi(Build.VERSION_CODES.O)
class NotificationChannelCreator constructor(val context: Context) {
  val notificationManager: NotificationManager by lazy { context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }

  fun createChannels() {
    // TargetApi only silences lint, and this runtime check keeps older devices from reaching the
    // API 26 channel classes.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return
    }

    val channel = NotificationChannel(
        CA_CERT_CHANNEL_ID,
        context.getString(R.string.core_channel_ca_cert),
        NotificationManager.IMPORTANCE_DEFAULT
    )
    channel.setSound(soundUrl(context), AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
        .build()
    )
    // Re-creating an existing channel id updates its name but not its importance or sound, so
    // changes to those reach only fresh installs or new ids.
    notificationManager.createNotificationChannel(channel)

    val vpnStatusChannel = NotificationChannel(
        VPN_STATUS_CHANNEL_ID,
        context.getString(R.string.core_channel_vpn_connected),
        NotificationManager.IMPORTANCE_MIN
    )
    vpnStatusChannel.setSound(soundUrl(context), AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
        .build()
    )
    notificationManager.createNotificationChannel(vpnStatusChannel)

    val updateChannel = NotificationChannel(
        UPDATE_CHANNEL_ID,
        context.getString(R.string.core_channel_update_available),
        NotificationManager.IMPORTANCE_HIGH
    )
    notificationManager.createNotificationChannel(updateChannel)

    val widgetChannel = NotificationChannel(
        WIDGET_CHANNEL_ID,
        context.getString(R.string.core_channel_pause_widget),
        NotificationManager.IMPORTANCE_MIN
    )
    notificationManager.createNotificationChannel(widgetChannel)

    val vpnDisabledChannel = NotificationChannel(
        VPN_DISABLED_CHANNEL_ID,
        context.getString(R.string.core_channel_vpn_disabled_notification),
        NotificationManager.IMPORTANCE_HIGH
    )
    notificationManager.createNotificationChannel(vpnDisabledChannel)

    val vpnRunningChannel = NotificationChannel(
        PERSISTENT_VPN_RUNNING,
        context.getString(R.string.core_channel_vpn_running),
        NotificationManager.IMPORTANCE_NONE
    )
    // IMPORTANCE_NONE blocks this channel, so notifications posted to it are not shown, and badges
    // are turned off as well.
    vpnRunningChannel.setShowBadge(false)
    notificationManager.createNotificationChannel(vpnRunningChannel)
  }

  companion object {
    const val CA_CERT_CHANNEL_ID = "ca-cert-channel"
    const val VPN_STATUS_CHANNEL_ID = "vpn-status-channel"
    const val VPN_DISABLED_CHANNEL_ID = "vpn-disabled-channel"
    const val UPDATE_CHANNEL_ID = "update-available"
    const val WIDGET_CHANNEL_ID = "widget-channel"
    const val PERSISTENT_VPN_RUNNING = "vpn-running-channel"

    private fun soundUrl(context: Context): Uri {
      return Uri.parse("android.resource://${context.packageName}/raw/core_notification_sound")
    }
  }
}
