/*
 * Reports an install to the first-time-install route and, when the server answers with a 2xx
 * status, records that under FirstTime.FIRST_TIME_KEY in the default shared preferences. The
 * secondary constructor builds the URL with device and locale parameters. execute() logs an
 * analytics event, then enqueues the lazily built request, and the shared callback does the
 * recording on OkHttp's background thread.
 */
package com.selvolio.android.util.api

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import com.amazonaws.org.apache.http.message.BasicNameValuePair
import com.selvolio.android.VpnApplication
import com.selvolio.android.util.FirstTime
import com.selvolio.android.util.logging.AnalyticsHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Locale

class FirstInstallApi internal constructor(
        private val url: String,
        private val context: Context,
        private val client: OkHttpClient,
        private val sharedPrefs: SharedPreferences
) {

    /**
     * This is read again on every access, but only the first use, while the request is being
     * built, reaches the header.
     */
    val userAgent: String
        get() = VpnApplication.getResourceProvider(context).vpnInformation.userAgent

    constructor(context: Context) : this(
            UrlBuilder(context)
                    .setRoute(UrlBuilder.Route.FIRST_TIME_INSTALL)
                    .addParameters(mutableListOf(
                            BasicNameValuePair("vn", "6.6.1126"),
                            BasicNameValuePair("bvr", Build.VERSION.RELEASE),
                            BasicNameValuePair("pm", Build.MODEL),
                            BasicNameValuePair("c", context.resources.configuration.locale.country),
                            BasicNameValuePair("l", Locale.getDefault().language),
                            BasicNameValuePair("bundle_id", context.packageName)))
                    .build(),
            context,
            OkHttpClient(),
            PreferenceManager.getDefaultSharedPreferences(context))

    /**
     * Built once, on the first execute(), so the URL and User-Agent stay fixed for every later
     * call on this instance.
     */
    val request: Request by lazy {
        Request.Builder()
                .header("User-Agent", userAgent)
                .url(url)
                .build()
    }

    val callback = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.v(TAG, "failure: " + e.message);
        }

        override fun onResponse(call: Call, response: Response) {
            // Reading the body here consumes it; nothing later in this method needs it.
            Log.v(TAG, "response: " + response.code() + ", body: " + response.body()?.string());

            // Statuses outside 200..299, such as 304 or 500, leave the preference unchanged;
            // apply() writes asynchronously.
            when (response.code()) {
                in 200..299 -> {
                    sharedPrefs.edit().putBoolean(FirstTime.FIRST_TIME_KEY, true)
                            .apply()
                }
            }
        }
    }

    fun execute() {
        AnalyticsHelper.apiFirstInstall(context)
        client.newCall(request).enqueue(callback)
    }

    companion object {

        private var TAG = "FirstInstallApi"
    }

}
