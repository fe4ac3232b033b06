/*
 * Sets a User-Agent header on each request it sees, replacing any existing value, from the app
 * label, device brand, model and Android release.
 */
package com.melvinia.beacon.internal.core.api

import android.app.Application
import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

internal class UserAgentInterceptor(app: Application) : Interceptor {
    private val userAgentKey = "User-Agent"
    /**
     * Computed once per interceptor instance, so these values stay fixed for its lifetime.
     */
    private val userAgentName: String = "${app.applicationInfo.loadLabel(app.packageManager)} Android/0.2.7 (${Build.BRAND}; ${Build.MODEL}; Android ${Build.VERSION.RELEASE})"

    override fun intercept(chain: Interceptor.Chain?): Response {
        if (chain == null) {
            throw RuntimeException("Interceptor.chain is null")
        }
        val request = chain.request().newBuilder()
            .header(userAgentKey, userAgentName)
            .build()

        return chain.proceed(request)!!
    }
}
