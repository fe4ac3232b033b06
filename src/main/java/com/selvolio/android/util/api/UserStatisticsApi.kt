/*
 * Fetches user statistics from the statistics route with OkHttp, caches the raw JSON in a file,
 * and gives a parsed UserStatistics to a listener on the handler's thread. getStatistics sets the
 * shared isRunning flag and enqueues a call. The callback parses the fresh body, or on a network
 * or HTTP failure falls back to the cached file. Parsed gamification tiers and features replace
 * what the database holds before the result is posted. isRunning is cleared two seconds after each
 * outcome by posted reset runnables.
 */
package com.selvolio.android.util.api

import android.content.Context
import android.os.Handler
import com.amazonaws.org.apache.http.message.BasicNameValuePair
import com.selvolio.android.data.UserStatistics
import com.selvolio.android.data.db.GameTier
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.file.FileReader
import com.selvolio.android.util.file.FileWriter
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.logging.AnalyticsHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

class UserStatisticsApi
internal constructor(private val context: Context, private val statisticsUrl: String, private val client: OkHttpClient, private val handler: Handler) {

    // Handler() binds to the calling thread's Looper, so this constructor must run on a thread
    // that has one. last_session_started_at is added only when lastVpnEnabledTime is not -1, and
    // is sent divided by TimeUtils.ONE_SECOND.
    internal constructor(context: Context)
        : this(
        context,
        if(GamificationHelper(context).lastVpnEnabledTime == -1L) {
            UrlBuilder(context)
                .setRoute(UrlBuilder.Route.STATISTICS)
                .addParameter(BasicNameValuePair("include_tiers", "YES"))
                .build()
        } else {
            UrlBuilder(context)
                .setRoute(UrlBuilder.Route.STATISTICS)
                .addParameter(BasicNameValuePair("include_tiers", "YES"))
                .addParameter(BasicNameValuePair("last_session_started_at", (GamificationHelper(context).lastVpnEnabledTime / TimeUtils.ONE_SECOND).toString()))
                .build()
        },
        OkHttpClient(),
        Handler()
    )

    fun getStatistics(responseListener: ResponseListener) {
        // While a request is in flight, the call is dropped and this listener is never notified.
        // The flag stays set until a reset runnable runs two seconds after the outcome.
        if (isRunning) return
        isRunning = true
        AnalyticsHelper.apiUserStatistics(context)
        val request = Request.Builder().url(statisticsUrl).build()
        client.newCall(request).enqueue(createCallback(responseListener))
    }

    internal fun createCallback(responseListener: ResponseListener): Callback {
        return object : Callback {
            override fun onFailure(call: Call , e: IOException) {
                // With no cached JSON, the error goes to the listener. Otherwise the last
                // successful response is parsed and delivered as if it were fresh, and onError is
                // not called.
                val jsonResponse = FileReader.read(context, CACHE_FILE_NAME)
                if (jsonResponse == null) {
                    handler.post {
                        responseListener.onError(e)
                    }
                } else {
                    handleJson(jsonResponse)
                }
                // This is posted on both the error path and the cached path, so the guard in
                // getStatistics releases two seconds after a failure either way.
                handler.postDelayed(ResetOnFailure.getInstance(), 2000L)
            }

            override fun onResponse(call: Call , response: Response) {
                // An error status carries no statistics, so it is handled like a network failure.
                if (!response.isSuccessful) {
                    onFailure(call, IOException("HTTP ${response.code()}"))
                    return
                }
                // A response body can be read only once, so this single string is both parsed and
                // cached.
                val jsonResponse = getJsonResponse(response)
                handleJson(jsonResponse)
                // Only successful responses reach the cache file that onFailure reads back.
                writeJsonToFile(jsonResponse)
                handler.postDelayed(ResetOnResponse.getInstance(), 2000L)
            }

            private fun handleJson(json: String) {
                // This runs on OkHttp's callback thread, so the database work below happens off
                // the handler thread. Only the listener call is posted.
                val statistics = convertToObject(json)
                // When the response has no gamification section, the stored tiers and features are
                // left untouched.
                statistics.gamification?.let { gamification ->
                    val db = VpnDatabase.getInstance(context)
                    val tierDao = db.gameTierDao()
                    val featureDao = db.gameFeatureDao()
                    //preserving relationship using what's included in the response
                    tierDao.deleteAll()
                    featureDao.deleteAll()
                    //Reconstruct what's in db
                    tierDao.save(gamification.tiers.map {
                        GameTier(
                            name = it.name!!,
                            days = it.daysToUnlock,
                            speed = it.speed
                        )
                    })
                    // Tiers are read back after saving to get their primary keys, which each
                    // feature needs as its owner. Example: tiers A and B are saved, list returns
                    // both with their keys, and A's features are saved with A's key.
                    val updatedTiers = tierDao.list()
                    updatedTiers.forEach { tier ->
                        val tierJson = gamification.tiers.firstOrNull { it.name == tier.name}
                        tierJson?.features?.let {
                            featureDao.save(
                                it.map { feature ->
                                    feature.toGameFeature(tier.primaryKey)
                                }
                            )
                        }
                    }
                }
                postResponseToUi(responseListener, statistics)
            }
        }
    }

    internal fun convertToObject(jsonResponse: String): UserStatistics {
        // Malformed JSON yields an empty UserStatistics instead of an exception, so the listener
        // is still sent onResponse.
        try {
            return UserStatistics.deserializeJson(jsonResponse)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return UserStatistics()
    }

    internal fun getJsonResponse(response: Response): String {
        return response.body()!!.string()
    }

    internal fun writeJsonToFile(json: String) {
        FileWriter.write(context, CACHE_FILE_NAME, json)
    }

    internal fun postResponseToUi(responseListener: ResponseListener, statistics: UserStatistics) {
        // Posting through ResponseDispatcher puts onResponse on the handler's thread, whichever
        // thread the callback ran on.
        handler.post(ResponseDispatcher(responseListener, statistics))
    }

    interface ResponseListener {
        fun onResponse(stats: UserStatistics)
        fun onError(e: java.lang.Exception)
    }

    companion object {
        private const val CACHE_FILE_NAME = "user_stats_response_cache"
        /**
         * This flag is shared by every UserStatisticsApi instance, so one in-flight request blocks
         * getStatistics on all of them.
         */
        internal var isRunning = false
    }
}
