/*
 * Keeps a status notification in step with VPN state by binding to VpnStateService and rebuilding
 * the notification on every state change. enable starts the chain: the binding delivers the
 * service to a private connection object, which registers itself as the service's state listener.
 * Each stateChanged call reads the service's state and error state, picks a text, and posts the
 * notification under one fixed ID. Transitional states also get an indeterminate progress bar, and
 * tapping the notification opens the app's launch activity.
 */
package com.selvolio.android.util.notification

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.resources.NotificationStrings
import com.selvolio.android.logic.VpnErrorState
import com.selvolio.android.logic.VpnState
import com.selvolio.android.logic.VpnStateListener
import com.selvolio.android.logic.VpnStateService

class VpnNotificationHelper {

    /**
     * BIND_AUTO_CREATE creates the service if it is not already running. After this call the
     * helper keeps no reference to the connection, so updates depend on the binding and the
     * listener registration.
     */
    fun enable(context: Context) {
        val notificationStrings = VpnApplication.getResourceProvider(context).notificationStrings
        val connection = VpnStateServiceConnection(context, notificationStrings)
        val serviceIntent = Intent(context, VpnStateService::class.java)
        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
    }

    private class VpnStateServiceConnection(private val context: Context,
                                            private val notificationStrings: NotificationStrings)
        : ServiceConnection, VpnStateListener {

        private var service: VpnStateService? = null

        override fun onServiceDisconnected(name: ComponentName) {
            this.service = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast assumes the service returns its LocalBinder, which only holds for a binding
            // within the same process.
            this.service = (service as VpnStateService.LocalBinder).getService()
            this.service!!.registerListener(this)
        }

        override fun stateChanged() {
            // Nothing is posted while no service is bound, for example after onServiceDisconnected
            // has cleared the field.
            val service = service ?: return

            val state = service.state
            val text: String
            val activeState: Boolean
            // Any error takes priority over the state. With an error, the network-error text
            // appears and no progress bar is shown, even while CONNECTING.
            if (service.errorState == VpnErrorState.NO_ERROR) {
                when (state) {
                    VpnState.CONNECTED -> {
                        text = context.getString(notificationStrings.connected)
                        activeState = false
                    }
                    VpnState.DISABLED -> {
                        text = context.getString(notificationStrings.disconnected)
                        activeState = false
                    }
                    // CONNECTING and DISCONNECTING set activeState, which adds the spinner below.
                    // CONNECTED and DISABLED show plain text.
                    VpnState.CONNECTING -> {
                        text = context.getString(notificationStrings.connecting)
                        activeState = true
                    }
                    VpnState.DISCONNECTING -> {
                        text = context.getString(notificationStrings.disconnecting)
                        activeState = true
                    }
                    else -> throw AssertionError("Not implemented")
                }
            } else {
                text = context.getString(R.string.core_error_network_connection)
                activeState = false
            }

            val notificationIntent = context
                    .packageManager
                    .getLaunchIntentForPackage(context.packageName)
            // Request code 0 with FLAG_UPDATE_CURRENT means each update reuses the same
            // PendingIntent for the launch activity.
            val intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            val builder = NotificationCompat.Builder(context, NotificationChannelCreator.VPN_STATUS_CHANNEL_ID)
                    .setContentTitle(VpnApplication.getResourceProvider(context).appName)
                    .setContentText(text)
                    .setTicker(text)
                    .setSmallIcon(notificationStrings.statusBarIcon)
                    .setContentIntent(intent)
            if (activeState) {
                // Passing a max and progress of 0 together with indeterminate true shows a
                // spinning bar with no percentage.
                builder.setProgress(0, 0, true)
            }

            NotificationManagerCompat
                    .from(context)
                    .notify(NOTIFICATION_ID, builder.build())
        }
    }

    companion object {
        /**
         * Each update is posted under this ID, so it replaces the previous status notification.
         * VpnDisabledNotifier uses 474, so the two notifications do not overwrite each other.
         */
        const val NOTIFICATION_ID = 1
    }
}
