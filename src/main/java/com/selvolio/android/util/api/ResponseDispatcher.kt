/*
 * Holds one listener and one statistics result as a Runnable, so a Handler can call onResponse on
 * its own thread.
 */
package com.selvolio.android.util.api

import com.selvolio.android.data.UserStatistics

internal class ResponseDispatcher : Runnable {
    private val listener: UserStatisticsApi.ResponseListener
    private val statistics: UserStatistics

    internal constructor(listener: UserStatisticsApi.ResponseListener, statistics: UserStatistics) {
        this.listener = listener
        this.statistics = statistics
    }

    override fun run() {
        listener.onResponse(statistics)
    }

}
