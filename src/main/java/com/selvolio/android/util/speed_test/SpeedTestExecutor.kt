package com.selvolio.android.util.speed_test

import android.os.AsyncTask
import com.selvolio.android.data.db.Region
import com.selvolio.android.util.RegionPing
import com.selvolio.android.util.RegionProvider

/**
 * Pings all [regions] and returns a list of [Region]s with their ping set.
 *
 * This is an [AsyncTask] that reports the index of the current ping as progress and returns the
 * [Region] list as its result. The Presenter implements [SpeedTestProgressUpdate] to update the UI.
 */
class SpeedTestExecutor(val progressUpdate: SpeedTestProgressUpdate, val regions: List<Region>) : AsyncTask<Void, Int, List<Region>>() {

    // Run area
    override fun doInBackground(vararg args: Void?): List<Region> {
        val regionList = ArrayList<Region>()
        for (region in this.regions) {
            val pings = ArrayList<Double?>()
            for (i in 0 until PINGS_TO_AVERAGE) {
                // Progress counts individual pings across all regions, for example region 2, ping
                // 3 gives 2*4+3 = 11.
                onProgressUpdate(this.regions.indexOf(region) * PINGS_TO_AVERAGE + i)
                pings.add(ping(region.hostname))
            }

            val nonNullPings = pings.filterNotNull()
            // A region whose pings all fail is left out of the results.
            if (nonNullPings.isEmpty()) continue
            // Only successful pings are averaged, so 3 replies of 20, 30 and 40ms give 30ms.
            region.ping = nonNullPings.sum() / nonNullPings.size // Calculate the average ping time
            regionList.add(region)
        }
        return regionList
    }

    override fun onProgressUpdate(vararg update: Int?) {
        // Called directly from doInBackground, so the callback runs on the background thread
        // rather than via publishProgress.
        progressUpdate.onProgressUpdate(update.first()!!, regions.size * PINGS_TO_AVERAGE)
    }

    override fun onPostExecute(result: List<Region>) {
        // Passes the regions that answered, with the ping set in doInBackground.
        progressUpdate.onFinishTest(result)
    }

    // Utilities
    internal fun ping(hostname: String): Double? {
        // A ping that can't be run counts as a failed one.
        return try { RegionPing.pingRegion(hostname) } catch (e: Exception) { null }
    }

    companion object {
        private var PINGS_TO_AVERAGE = 4

        /**
         * Builds a [RegionProvider] and kicks off pinging with the regions given in that callback,
         * or with an empty list if finding the regions fails.
         *
         * @param presenter Invokes the callback for Progress Update.
         */
        fun run(presenter: SpeedTestPresenter) {
            RegionProvider.create(presenter.activity, object : RegionProvider.ReadyCallback {
                override fun onError(e: Exception) {
                    // A region lookup failure still runs the task with no regions, so the
                    // presenter always gets a finish callback.
                    SpeedTestExecutor(presenter, emptyList<Region>()).execute()
                }

                override fun onReady(regions: List<Region>) {
                    SpeedTestExecutor(presenter, regions).execute()
                }
            }).shouldForceRequery(false).findRegions()
        }
    }
}
