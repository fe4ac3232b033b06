/*
 * Assembles an OkHttpClient through chained with* setters that each return the builder itself.
 * build creates a new client on every call from the current settings: default timeouts, newer TLS
 * support on API levels below Lollipop, logging interceptors when enabled, the cache if one was
 * given, then the user-agent and cookie interceptors. Settings left unset are simply skipped.
 */
package com.melvinia.beacon.internal.core.api

import android.content.Context
import android.os.Build
import com.melvinia.beacon.internal.core.api.cookies.DocsCookieInterceptor
import com.melvinia.beacon.internal.core.extensions.addLoggingInterceptors
import com.melvinia.beacon.internal.core.extensions.defaultTimeouts
import com.melvinia.beacon.internal.core.extensions.enableSupportForNewerTLS
import okhttp3.Cache
import okhttp3.OkHttpClient

internal class BeaconOkHttpClientBuilder {

    /**
     * Size in bytes for a cache under the app's cache directory: 10 * 1024 * 1024 = 10,485,760.
     */
    private val cacheSize = 10L * 1024L * 1024L
    private var cache: Cache? = null
    private var logsEnabled: Boolean = false

    private var cookieInterceptor: DocsCookieInterceptor? = null
    private var userAgentInterceptor: UserAgentInterceptor? = null

    /**
     * Passing null leaves the client without an HTTP cache.
     */
    fun withCache(cache: Cache?): BeaconOkHttpClientBuilder {
        this.cache = cache
        return this
    }

    fun withCookieInterceptor(cookieInterceptor: DocsCookieInterceptor): BeaconOkHttpClientBuilder {
        this.cookieInterceptor = cookieInterceptor
        return this
    }

    fun withUserAgentInterceptor(userAgentInterceptor: UserAgentInterceptor): BeaconOkHttpClientBuilder {
        this.userAgentInterceptor = userAgentInterceptor
        return this
    }

    private fun createCache(context: Context): Cache {
        return Cache(context.cacheDir, cacheSize)
    }

    fun withLogsEnabled(logsEnabled: Boolean): BeaconOkHttpClientBuilder {
        this.logsEnabled = logsEnabled
        return this
    }

    fun build(): OkHttpClient = createOkHttpClient()

    private fun createOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder().defaultTimeouts()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.enableSupportForNewerTLS()
        }

        if (logsEnabled) {
            builder.addLoggingInterceptors()
        }

        cache?.let { builder.cache(it) }

        // Application interceptors run in the order added, so the User-Agent header is already set
        // when the cookie interceptor sees the request.
        userAgentInterceptor?.let { builder.addInterceptor(it) }
        cookieInterceptor?.let { builder.addInterceptor(it) }

        return builder.build()
    }
}
