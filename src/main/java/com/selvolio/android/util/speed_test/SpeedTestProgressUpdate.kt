package com.selvolio.android.util.speed_test

import com.selvolio.android.data.db.Region

/***
 * Contract used to report the speed test progress and results
 */
interface SpeedTestProgressUpdate {
    /**
     * progress is expected to run from 0 to max.
     */
    fun onProgressUpdate(progress: Int, max: Int)
    /**
     * Regions arrive in any order, each carrying its measured ping.
     */
    fun onFinishTest(regionsWithPing: List<Region>)
}
