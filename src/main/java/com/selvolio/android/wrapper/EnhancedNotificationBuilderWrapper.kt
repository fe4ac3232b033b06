/*
 * Collects notification settings in fields and assembles a Notification only when build() is
 * called. On Android N and later it uses the platform Notification.Builder, which also takes a
 * style and, on O and later, the channel. Below N it uses NotificationCompat.Builder and drops any
 * style. Unset int fields hold Integer.MIN_VALUE and unset object fields hold null, and build()
 * only applies fields that differ from these, so the builder keeps its defaults for the rest.
 */
package com.selvolio.android.wrapper

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

/**
 * A wrapper which provides a builder api to create notifications while supporting api levels < 24.
 */
class EnhancedNotificationBuilderWrapper(private val context: Context, private val notificationChannelId: String) {
    private var contentIntent: PendingIntent? = null
    private var deleteIntent: PendingIntent? = null
    /**
     * Integer.MIN_VALUE means unset. If setPriority is never called, build() skips setPriority and
     * the builder's default priority stays.
     */
    private var priority = Integer.MIN_VALUE
    /**
     * Uses the same sentinel as priority. Without a small icon, build() never calls setSmallIcon.
     */
    private var smallIcon = Integer.MIN_VALUE
    private var largeIcon: Bitmap? = null
    private var customContentView: RemoteViews? = null
    private var customBigContentView: RemoteViews? = null
    /**
     * Unlike the other fields, this is always applied, so the default false is written even if
     * setAutoCancel is never called.
     */
    private var autoCancel: Boolean = false
    private var sound: Uri? = null
    private var vibrate: LongArray? = null
    private var style: Notification.Style? = null


    fun setContentIntent(intent: PendingIntent): EnhancedNotificationBuilderWrapper {
        this.contentIntent = intent
        return this
    }

    fun setDeleteIntent(intent: PendingIntent): EnhancedNotificationBuilderWrapper {
        this.deleteIntent = intent
        return this
    }

    fun setPriority(priority: Int): EnhancedNotificationBuilderWrapper {
        this.priority = priority
        return this
    }

    fun setSmallIcon(smallIconRes: Int): EnhancedNotificationBuilderWrapper {
        this.smallIcon = smallIconRes

        return this
    }

    fun setLargeIcon(icon: Bitmap): EnhancedNotificationBuilderWrapper {
        this.largeIcon = icon
        return this
    }

    fun setCustomContentView(contentView: RemoteViews): EnhancedNotificationBuilderWrapper {
        this.customContentView = contentView
        return this
    }

    fun setCustomBigContentView(bigContentView: RemoteViews): EnhancedNotificationBuilderWrapper {
        this.customBigContentView = bigContentView
        return this
    }

    fun setAutoCancel(autoCancel: Boolean): EnhancedNotificationBuilderWrapper {
        this.autoCancel = autoCancel
        return this
    }

    /**
     * The string is parsed with Uri.parse and is not validated here.
     */
    fun setSound(sound: String): EnhancedNotificationBuilderWrapper {
        this.sound = Uri.parse(sound)
        return this
    }

    fun setVibrate(vibrate: LongArray): EnhancedNotificationBuilderWrapper {
        this.vibrate = vibrate
        return this
    }

    /**
     * The stored style is only used in the N and later branch of build(). Below N it is ignored.
     */
    @TargetApi(Build.VERSION_CODES.N)
    fun setStyle(style: Notification.Style): EnhancedNotificationBuilderWrapper {
        this.style = style
        return this
    }

    /**
     * Each field is copied into a newly created builder on every call, so build() can be called
     * repeatedly and the wrapper's fields are never changed by it. The priority int is passed
     * through without being checked against any set of constants.
     */
    @SuppressLint("WrongConstant")
    fun build(): android.app.Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The channel is not passed to this constructor. It is set separately below, and only
            // on O and later.
            val notificationBuilder = Notification.Builder(context)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setChannelId(notificationChannelId)
            }

            if (contentIntent != null) {
                notificationBuilder.setContentIntent(contentIntent)
            }

            if (deleteIntent != null) {
                notificationBuilder.setDeleteIntent(deleteIntent)
            }

            if (smallIcon != Integer.MIN_VALUE) {
                notificationBuilder.setSmallIcon(smallIcon)
            }

            if (priority != Integer.MIN_VALUE) {
                notificationBuilder.setPriority(priority)
            }

            if (largeIcon != null) {
                notificationBuilder.setLargeIcon(largeIcon)
            }

            if (customContentView != null) {
                notificationBuilder.setCustomContentView(customContentView)
            }

            if (customBigContentView != null) {
                notificationBuilder.setCustomBigContentView(customBigContentView)
            }

            if (sound != null) {
                notificationBuilder.setSound(sound)
            }

            if (vibrate != null) {
                notificationBuilder.setVibrate(vibrate)
            }

            if (style != null) {
                notificationBuilder.setStyle(style)
            }

            // Auto-cancel is set last, whatever its value.
            notificationBuilder.setAutoCancel(autoCancel)

            return notificationBuilder.build()
        } else {
            // This branch is reached only below N. The channel is set unconditionally because the
            // compat builder accepts it on any version, and the style is not applied here.
            val notificationBuilder = NotificationCompat.Builder(context)

            notificationBuilder.setChannelId(notificationChannelId)

            if (contentIntent != null) {
                notificationBuilder.setContentIntent(contentIntent)
            }

            if (deleteIntent != null) {
                notificationBuilder.setDeleteIntent(deleteIntent)
            }

            if (smallIcon != Integer.MIN_VALUE) {
                notificationBuilder.setSmallIcon(smallIcon)
            }

            if (priority != Integer.MIN_VALUE) {
                notificationBuilder.priority = priority
            }

            if (largeIcon != null) {
                notificationBuilder.setLargeIcon(largeIcon)
            }

            if (customContentView != null) {
                notificationBuilder.setCustomContentView(customContentView)
            }

            if (customBigContentView != null) {
                notificationBuilder.setCustomBigContentView(customBigContentView)
            }

            if (sound != null) {
                notificationBuilder.setSound(sound)
            }

            if (vibrate != null) {
                notificationBuilder.setVibrate(vibrate)
            }

            notificationBuilder.setAutoCancel(autoCancel)

            return notificationBuilder.build()
        }
    }
}
