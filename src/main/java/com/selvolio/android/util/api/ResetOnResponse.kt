/*
 * Clears the shared UserStatisticsApi.isRunning flag when run, so that getStatistics can start a
 * new request.
 */
package com.selvolio.android.util.api

internal class ResetOnResponse : Runnable {
    override fun run() {
        UserStatisticsApi.isRunning = false
    }

    companion object {
        private val instance: ResetOnResponse = ResetOnResponse()

        internal fun getInstance(): ResetOnResponse {
            return instance
        }
    }
}
