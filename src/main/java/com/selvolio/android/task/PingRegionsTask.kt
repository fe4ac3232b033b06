/*
 * Pings each given region's hostname in the background and passes the reachable ones, with their
 * ping set, to callback on the main thread. The output keeps the order of regionsToPing, and a
 * null callback just discards the result.
 */
package com.selvolio.android.task

import android.os.AsyncTask

import com.selvolio.android.data.db.Region
import com.selvolio.android.util.RegionPing

class PingRegionsTask(private val regionsToPing: List<Region>, private val callback: OnPingRegionResult?) : AsyncTask<Void, Void, List<Region>>() {

    public override fun doInBackground(vararg params: Void?): List<Region> {
        val pingedRegions = mutableListOf<Region>()
        for (region in regionsToPing) {
            // A failed ping comes back as null, which drops the region.
            val ping = tryPinging(region.hostname)
            if (ping != null) {
                // The Region objects from the caller's list are changed in place, not copied.
                region.ping = ping
                pingedRegions.add(region)
            }
        }

        return pingedRegions
    }

    public override fun onPostExecute(regions: List<Region>) {
        // An empty input list still calls onComplete, with an empty list.
        callback?.onComplete(regions)
    }

    private fun tryPinging(host: String): Double? {
        try {
            return sendPing(host)
        } catch (e: Exception) {
            e.printStackTrace()

            return null
        }
    }

    @Throws(Exception::class)
    fun sendPing(host: String): Double? = RegionPing.pingRegion(host)

    interface OnPingRegionResult {
        fun onComplete(regions: List<Region>)
    }
}
