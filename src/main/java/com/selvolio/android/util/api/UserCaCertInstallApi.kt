/*
 * Asks the server to install a CA certificate for this installation by POSTing the user id as a
 * plain-text body to the CA install route. execute() records an analytics event and enqueues the
 * lazily built request. The callback only logs the outcome, so no state changes on success or on
 * failure.
 */
package com.selvolio.android.util.api

import android.content.Context
import android.util.Log
import com.amazonaws.org.apache.http.message.BasicNameValuePair
import com.selvolio.android.data.Installation
import com.selvolio.android.util.logging.AnalyticsHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class UserCaCertInstallApi internal constructor(
        private val context: Context,
        private val caInstallUrl: String,
        private val userId: String,
        private val client: OkHttpClient) {

    /**
     * Through this constructor the installation id is sent twice: as udid in the query and as the
     * request body.
     */
    constructor(context: Context) : this(
            context,
            UrlBuilder(context)
                    .setRoute(UrlBuilder.Route.CA_CERT_INSTALL)
                    .addParameters(mutableListOf(BasicNameValuePair("bundle_id", context.packageName)))
                    .build(),
            Installation.getInstance(context).id(),
            OkHttpClient())

    /**
     * Built on the first execute() and reused afterwards, so the body stays the id given at
     * construction.
     */
    val request: Request by lazy {

        var body: RequestBody = RequestBody.create(MediaType.parse(PLAIN_TEXT_MEDIA_TYPE), userId)

        Request.Builder().post(body)
                .url(caInstallUrl)
                .build()
    }

    val callback = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.v(TAG, "failure: " + e.message);
        }

        override fun onResponse(call: Call, response: Response) {
            Log.v(TAG, "response: " + response.code() + ", body: " + response.body()?.string());
        }
    }

    fun execute() {
        AnalyticsHelper.apiCaCertInstall(context)
        client.newCall(request).enqueue(callback)
    }

    companion object {

        internal var TAG = "UserCaCertInstallApi"

        /**
         * RequestBody.create takes the charset from this media type, so userId is encoded as
         * UTF-8.
         */
        private var PLAIN_TEXT_MEDIA_TYPE = "text/plain; charset=utf-8"
    }
}
