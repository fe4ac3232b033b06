/*
 * Adds the stored Cookie header to each request once the datastore is marked initialized, and
 * otherwise sends the request unchanged.
 */
package com.melvinia.beacon.internal.core.api.cookies

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored docs cookies, once there are any.
 */
internal class DocsCookieInterceptor(private val cookieDatastore: CookieDatastore) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = if (cookieDatastore.initialized) {
            // header() replaces any Cookie header already set.
            chain.request().newBuilder().header("Cookie", cookieDatastore.cookie).build()
        } else {
            chain.request()
        }
        return chain.proceed(request)
    }
}
