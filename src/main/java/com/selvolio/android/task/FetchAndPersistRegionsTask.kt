/*
 * Downloads the region list as JSON, replaces the stored regions with it and reports back through
 * RegionProvider.ReadyCallback. create builds the endpoint from the resource provider's flags and
 * the default locale. doInBackground fetches with executeRequest, parses with parseRegionList,
 * persists the result and returns the list, which onPostExecute passes to onReady. A thrown
 * exception goes to onError and yields null, so onPostExecute skips onReady.
 */
package com.selvolio.android.task

import android.content.Context
import android.os.AsyncTask

import com.selvolio.android.VpnApplication
import com.selvolio.android.data.db.Region
import com.selvolio.android.data.db.RegionDao
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.util.RegionProvider

import java.io.IOException
import java.net.URLEncoder
import java.util.Locale

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONArray

class FetchAndPersistRegionsTask(val endpoint: String, val callback: RegionProvider.ReadyCallback, val persister: RegionDao)
    : AsyncTask<Void, Void, List<Region>?>() {

    companion object {
        private var DEBUGGING_SCREENSHOTS = true;

        fun create(context: Context, callback: RegionProvider.ReadyCallback): FetchAndPersistRegionsTask {
            val debugging = if (VpnApplication.getResourceProvider(context).isDebug) "&debug=YES" else ""
            // The locale is URL-encoded, so for example sr_RS_#Latn is sent as sr_RS_%23Latn.
            val currentLocale = URLEncoder.encode(Locale.getDefault().toString(), "UTF-8")
            val endpoint = (if (VpnApplication.getResourceProvider(context).isAdblock) "https://adblock-service.example/" else "https://vpn-service.example/") + "regions-android?lang=${currentLocale}${debugging}"
            return FetchAndPersistRegionsTask(endpoint, callback, VpnDatabase.getInstance(context).regionDao())
        }
    }

    public override fun doInBackground(vararg params: Void): List<Region>? {
        try {
            val response = executeRequest(endpoint)

            if (response != null && response.isNotEmpty()) {
                val list = parseRegionList(response)
                // An empty parse leaves the stored regions in place, yet the empty list is still
                // returned and passed to onReady.
                if (list.isNotEmpty()) {
                    persister.clear()
                    persister.save(list)
                }
                return list
            }
        }
        catch (e: Exception) {
            // onError runs on the background thread, and onReady does not follow.
            callback.onError(e)
            return null
        }
        // A null or empty body also ends here, so onReady receives an empty list rather than an
        // error.
        return listOf()
    }

    public override fun onPostExecute(regions: List<Region>?) {
        if (regions != null) callback.onReady(regions)
    }

    @Throws(IOException::class)
    fun executeRequest(url: String): String? {
        val request = Request.Builder().url(url).build()
        // The call blocks the calling thread, and a network failure throws; from doInBackground it
        // reaches the catch there.
        return OkHttpClient().newCall(request).execute().body()?.string()
    }

    private fun parseRegionList(jsonString: String): List<Region> {
        val list = ArrayList<Region>()
        val jsonArray = JSONArray(jsonString)
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            val id = jsonObject.getString("id")
            val name = jsonObject.getString("name")
            val hostname = jsonObject.getString("hostname")
            // Every field is read with getString, so a missing key throws JSONException and the
            // whole fetch reports onError.
            val auto = jsonObject.getString("auto")
            val countryCode = jsonObject.getString("country_code")

            val region = Region(id, name, hostname, countryCode, auto)
            // hide the staging region while taking screenshots; auto regions are never listed
            if (!DEBUGGING_SCREENSHOTS || region.name != "Staging")
                if (!region.isAuto)
                    list.add(region)
        }
        return list
    }
}
