/*
 * Declares the components Beacon screens need and keeps a single process-wide provider.
 * getProvider builds a DefaultComponentProvider on its first call and returns that same instance
 * afterwards.
 */
package com.melvinia.beacon.internal.common

import android.app.Application
import android.content.Context
import com.melvinia.beacon.internal.core.push.PushNotificationsDelegate
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyRepository

/**
 * Provides the components used by the Beacon screens.
 */
internal interface ComponentProvider {

    fun createViewModelFactory(screen: BeaconViewModelFactory.FactoryType): BeaconViewModelFactory
    val replyRepository: ReplyRepository

    val colorScheme: ColorScheme

    val pushNotificationsDelegate: PushNotificationsDelegate

    companion object ProviderHolder {

        private val lock = Any()
        private var provider: ComponentProvider? = null

        /**
         * Only the first call's context is used, through its application context. Later contexts
         * are ignored.
         */
        fun getProvider(context: Context): ComponentProvider {
            // The lock keeps two threads from each building a provider.
            synchronized(lock) {
                if (provider == null) {
                    provider = DefaultComponentProvider(context.applicationContext as Application)
                }
                return provider!!
            }
        }
    }
}
