/*
 * Builds and posts a high-priority notification telling the user the VPN is not enabled, then
 * reports that it was shown to analytics. notifyDisabled drives everything: it loads the
 * provider's icon once, builds a collapsed and an expanded custom layout around it, and attaches
 * three pending intents. Tapping the body or the expanded view's button starts EnableVpnService,
 * and dismissing the notification broadcasts to NotificationClearedReceiver. Every post uses the
 * same notification ID, so a new one replaces any earlier one still showing.
 */
package com.selvolio.android.util.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.widget.RemoteViews
import androidx.annotation.LayoutRes
import androidx.core.app.NotificationManagerCompat
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.receiver.NotificationClearedReceiver
import com.selvolio.android.service.EnableVpnService
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.wrapper.EnhancedNotificationBuilderWrapper

class VpnDisabledNotifier(private val context: Context) {

    /**
     * Loaded lazily, so the drawable is read once, on the first notifyDisabled call. The
     * provider's icon resource must be a bitmap drawable, because it is cast to BitmapDrawable.
     */
    protected val icon by lazy {
        context.resources.getDrawable(VpnApplication.getResourceProvider(context).icon) as BitmapDrawable
    }

    fun notifyDisabled() {
        val bitmap = icon.bitmap

        // The same bitmap serves as the large icon and as the image in both custom layouts.
        val notificationBuilder = createWrapper(context)
            .setContentIntent(createContentIntent())
            .setDeleteIntent(createDeleteIntent())
            .setSmallIcon(R.drawable.core_stat_fire)
            .setLargeIcon(bitmap)
            .setAutoCancel(true)
            .setCustomContentView(getContentLayout(bitmap))
            .setCustomBigContentView(getBigContentLayout(bitmap))
            .setSound("android.resource://" + context.packageName + "/raw/core_notification_sound")
            .setVibrate(VIBRATE_PATTERN)
            .setPriority(Notification.PRIORITY_MAX)

        // custom notification view for android N and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // DecoratedCustomViewStyle exists only from API 24, so older devices skip it and show
            // the custom views without the system decoration.
            notificationBuilder.setStyle(Notification.DecoratedCustomViewStyle())
        }

        // A fixed ID means a repeat call updates the existing notification instead of stacking a
        // second one.
        getNotificationManager(context)
            .notify(NOTIFICATION_ID, notificationBuilder.build())

        // Analytics is reported only after notify has been called, and on every call, including
        // replacements.
        notifyAnalytics()
    }

    /**
     * Collapsed view with icon, title and message and no button. The message is chosen the same
     * way as in getBigContentLayout, so both views agree.
     */
    protected fun getContentLayout(icon: Bitmap): RemoteViews {
        val appName = VpnApplication.getResourceProvider(context).appName
        val remoteViews = generateRemoteViews(R.layout.core_notification)
            .apply {
                setImageViewBitmap(R.id.core_notification_icon, icon)
                setTextViewText(R.id.core_notification_title, context.getString(R.string.core_boost_internet))

                // Builds outside Google Play get the adblock wording of the message, with the app
                // name filled in.
                if (VpnApplication.getResourceProvider(context).isOutsideGooglePlay) {
                    setTextViewText(R.id.core_notification_content,
                        context.getString(R.string.core_not_enabled_notification_adblock, appName))
                } else {
                    setTextViewText(R.id.core_notification_content,
                        context.getString(R.string.core_not_enabled_notification, appName))
                }
            }
        return remoteViews
    }

    /**
     * Expanded view: the collapsed content plus a button whose label includes the app name and
     * whose tap starts EnableVpnService.
     */
    protected fun getBigContentLayout(icon: Bitmap): RemoteViews {
        val appName = VpnApplication.getResourceProvider(context).appName
        val remoteViews = generateRemoteViews(R.layout.core_notification_expanded)
            .apply {
                setImageViewBitmap(R.id.core_notification_icon, icon)
                setTextViewText(R.id.core_notification_title, context.getString(R.string.core_boost_internet))
                setTextViewText(R.id.core_notification_button,
                    context.getString(R.string.core_enabled_notification, appName))
                setOnClickPendingIntent(R.id.core_notification_button, createButtonIntent())

                if (VpnApplication.getResourceProvider(context).isOutsideGooglePlay) {
                    setTextViewText(R.id.core_notification_content,
                        context.getString(R.string.core_not_enabled_notification_adblock, appName))
                } else {
                    setTextViewText(R.id.core_notification_content,
                        context.getString(R.string.core_not_enabled_notification, appName))
                }
            }
        return remoteViews
    }

    protected fun createContentIntent(): PendingIntent {
        val intent = Intent(context, EnableVpnService::class.java)
        // Request codes 55, 56 and 57 keep the three pending intents distinct. With
        // FLAG_UPDATE_CURRENT, a repeated request code and intent reuses and updates the existing
        // PendingIntent.
        return PendingIntent.getService(context, 55, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    protected fun createDeleteIntent(): PendingIntent {
        val deleteIntent = Intent(context, NotificationClearedReceiver::class.java)
        return PendingIntent.getBroadcast(context, 57, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    protected fun createButtonIntent(): PendingIntent {
        // same intent as [createContentIntent] but with a different request code
        val intent = Intent(context, EnableVpnService::class.java)
        // Request code 56 makes this a separate PendingIntent from the content intent's 55,
        // although both target the same service.
        return PendingIntent.getService(context, 56, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    protected fun createWrapper(context: Context) = EnhancedNotificationBuilderWrapper(context, NotificationChannelCreator.VPN_DISABLED_CHANNEL_ID)

    protected fun getNotificationManager(context: Context) = NotificationManagerCompat.from(context)

    protected fun notifyAnalytics() {
        AnalyticsHelper.vpnDisabledNotificationShown(context)
    }

    protected fun generateRemoteViews(@LayoutRes layout: Int): RemoteViews {
        return RemoteViews(context.packageName, layout)
    }

    companion object {
        /**
         * Read as alternating wait and vibrate times in milliseconds: start at once, vibrate 500,
         * pause 300, vibrate 500.
         */
        val VIBRATE_PATTERN = longArrayOf(0, 500, 300, 500)

        /**
         * Readable from anywhere, but only the companion object can change it.
         */
        var NOTIFICATION_ID = 474
            private set
    }
}
