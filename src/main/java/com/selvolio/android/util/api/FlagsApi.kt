/*
 * Fetches feature flags with a GET on the flags route and hands the parsed result to
 * FlagsPersister. persistFlags() only enqueues the call; the callback turns a successful body into
 * a FlagsResponse through convertToObject and persists it.
 */
package com.selvolio.android.util.api

import android.content.Context
import com.selvolio.android.data.FlagsResponse
import com.selvolio.android.util.FlagsPersister
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

class FlagsApi(private val context: Context,
               private val flagsUrl: String, private val client: OkHttpClient) {

    constructor(context: Context) :
            this(context,
                    UrlBuilder(context)
                            .setRoute(UrlBuilder.Route.FLAGS)
                            .build(), OkHttpClient())

    fun persistFlags() {
        client.newCall(Request.Builder()
                .url(flagsUrl)
                .build())
                .enqueue(createCallback())
    }

    private fun createCallback(): Callback {
        return object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // An error status keeps the flags stored before.
                if (!response.isSuccessful) return
                handleJson(getJsonResponse(response))
            }

            override fun onFailure(call: Call, e: IOException) {
                // failures are ignored
            }

            private fun handleJson(json: String) {
                val response = convertToObject(json)
                // A new FlagsPersister is created for each response, from the context given to
                // this API.
                FlagsPersister(context).persist(response)
            }
        }
    }

    /**
     * Malformed JSON does not escape from here: the stack trace is printed and an empty
     * FlagsResponse() is returned, which handleJson then persists like any other result.
     */
    internal fun convertToObject(jsonResponse: String): FlagsResponse {
        return try {
            FlagsResponse.deserializeJson(jsonResponse)
        } catch (e: JSONException) {
            e.printStackTrace()
            FlagsResponse()
        }
    }

    /**
     * string() reads the whole body into memory and can be called only once per response.
     */
    internal fun getJsonResponse(response: Response): String = response.body()!!.string()
}
