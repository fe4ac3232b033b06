/*
 * Shows a list dialog of three pause lengths and reports the user's choice to a
 * PauseSelectedListener. The public constructor builds the AlertDialog.Builder through
 * createBuilder, and the internal constructor accepts a ready builder. Tapping an item runs
 * pauseClicked with the dialog's context: it turns the item index into seconds, notifies the
 * listener and then schedules PauseExpirationWorker. The Cancel button only calls
 * onPauseCancelled, and the two-argument pauseClicked passes a null context, so it notifies the
 * listener without scheduling the worker.
 */
package com.selvolio.android.util

import android.app.AlertDialog
import android.content.Context
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.service.worker.PauseExpirationWorker

class PauseVpnDialog internal constructor(
        private val builder: AlertDialog.Builder) {

    constructor(context: Context, listener: PauseSelectedListener) : this(createBuilder(context, listener))

    fun show() {
        builder.show()
    }

    interface PauseSelectedListener {
        fun onTimeoutSelected(pauseSeconds: Long)
        fun onPauseCancelled()
    }

    companion object {
        // Indices
        internal val TEN_MIN_INDEX = 0
        /**
         * These values are compared with the `which` position that setItems passes for the tapped
         * row.
         */
        internal val ONE_HOUR_INDEX = 1
        internal val ONE_DAY_INDEX = 2

        private fun createBuilder(context: Context, listener: PauseSelectedListener): AlertDialog.Builder {
            val appName = VpnApplication.getResourceProvider(context).appName
            // With setCancelable(false), back presses and outside touches do not close the dialog,
            // so it closes only through a list item or Cancel, and both paths call the listener.
            return AlertDialog.Builder(context, R.style.core_LightDialog)
                    .setTitle(context.getString(R.string.core_pause_vpn, appName))
                    .setCancelable(false)
                    .setItems(R.array.core_pause_vpn) { _, which -> pauseClicked(context, which, listener) }
                    .setNegativeButton(R.string.core_cancel) { _, _ -> cancelClicked(listener) }
        }

        // Handles a selected timeout interval without scheduling the expiration worker.
        internal fun pauseClicked(selectedItem: Int, listener: PauseSelectedListener) {
            pauseClicked(null, selectedItem, listener)
        }

        /**
         * For example, ONE_HOUR_INDEX (1) gives 3,600,000 ms, which becomes 3,600 seconds for
         * onTimeoutSelected. Any index outside 0–2 throws before the listener is called.
         */
        internal fun pauseClicked(context: Context?, selectedItem: Int, listener: PauseSelectedListener) {
            val timeoutMillis: Long
            when (selectedItem) {
                TEN_MIN_INDEX -> timeoutMillis = 10 * TimeUtils.ONE_MINUTE
                ONE_HOUR_INDEX -> timeoutMillis = TimeUtils.ONE_HOUR
                ONE_DAY_INDEX -> timeoutMillis = TimeUtils.ONE_DAY
                else -> throw IllegalArgumentException("No seconds associated with index: " + selectedItem)
            }
            val timeoutSeconds = TimeUtils.convertMillisToSeconds(timeoutMillis).toLong()
            listener.onTimeoutSelected(timeoutSeconds)
            // The worker is scheduled only after the listener has received the timeout.
            if (context != null) {
                PauseExpirationWorker.schedule(context)
            }
        }

        internal fun cancelClicked(listener: PauseSelectedListener) {
            listener.onPauseCancelled()
        }
    }
}
