/*
 * Parses the "disallowed_apps" string array of a JSON object into a mutable list of package names.
 * The String overload only wraps the text in a JSONObject and passes it to the object overload.
 */
package com.selvolio.android.data

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FlagsResponse {
    companion object {
        @Throws(JSONException::class)
        fun deserializeJson(json: String): FlagsResponse {
            return deserializeJson(JSONObject(json))
        }

        @Throws(JSONException::class)
        fun deserializeJson(json: JSONObject): FlagsResponse {
            val response = FlagsResponse()
            // A missing key or a non-array value throws JSONException. An empty array yields an
            // empty list.
            val disallowedApps: JSONArray = json.getJSONArray("disallowed_apps")
            for (idx in 0 until disallowedApps.length()) {
                response.blacklistedPackages.add(disallowedApps.getString(idx))
            }
            return response
        }
    }

    var blacklistedPackages: MutableList<String> = ArrayList()

}
