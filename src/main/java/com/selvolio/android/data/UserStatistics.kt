/*
 * Holds a device's ad-blocking and data-usage totals, a nested gamification result and an integer
 * graph, all built from JSON by the companion deserializer. Equality and hashing cover the scalar
 * fields and the graph contents but not gamification.
 */
package com.selvolio.android.data

import com.selvolio.android.data.gamification.GamificationResponse
import kotlin.collections.sum
import org.json.JSONException
import org.json.JSONObject

class UserStatistics {

    var userDeviceId: String? = null
    var adsBlocked = 0
    var weeklyAdsBlocked = 0
    var dataUsed: Long = 0
    var weeklyDataUsed: Long = 0

    var gamification: GamificationResponse? = null

    var graph: IntArray = IntArray(0)

    // Two statistics are equal when the fields that hashCode sums are equal.
    override fun equals(other: Any?): Boolean {
        return other is UserStatistics && userDeviceId == other.userDeviceId &&
            adsBlocked == other.adsBlocked && weeklyAdsBlocked == other.weeklyAdsBlocked &&
            dataUsed == other.dataUsed && weeklyDataUsed == other.weeklyDataUsed &&
            graph.contentEquals(other.graph)
    }

    /**
     * Adds the id's hash, both counters, the low 32 bits of both data figures and the graph total,
     * letting Int overflow wrap. For example, a null id, counters 3 and 1, data 10 and 2, and
     * graph [1, 2] give 0 + 4 + 12 + 3 = 19.
     */
    override fun hashCode(): Int {
        val sum = graph.sum()

        var hashCode = 0

        if (userDeviceId != null) {
            hashCode = userDeviceId!!.hashCode()
        }

        hashCode += this.adsBlocked + this.weeklyAdsBlocked
        hashCode += this.dataUsed.toInt() + this.weeklyDataUsed.toInt()


        return hashCode + sum
    }

    companion object {
        const val SCREENSHOT_DEBUG = false

        @Throws(JSONException::class)
        fun deserializeJson(json: String): UserStatistics {
            return deserializeJson(JSONObject(json))
        }

        @Throws(JSONException::class)
        fun deserializeJson(json: JSONObject): UserStatistics {
            val statistics = UserStatistics()
            // Every key read here is required: a missing or mistyped one throws JSONException, and
            // no partial object is returned.
            statistics.userDeviceId = json.getString("udid")
            statistics.adsBlocked = json.getInt("ads_blocked")
            statistics.weeklyAdsBlocked = json.getInt("weekly_ads_blocked")
            statistics.dataUsed = json.getLong("data_usage")
            statistics.weeklyDataUsed = json.getLong("weekly_data_usage")
            val gamification = json.getJSONObject("gamification")
            statistics.gamification = GamificationResponse.deserializeJson(gamification)
            val graphArray = json.getJSONArray("graph")
            // Sized from the JSON array, so the loop below fills every slot.
            statistics.graph = IntArray(graphArray.length())
            for (idx in statistics.graph.indices) {
                statistics.graph[idx] = graphArray.getInt(idx)
            }
            return statistics
        }
    }
}
