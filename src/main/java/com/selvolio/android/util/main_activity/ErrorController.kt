package com.selvolio.android.util.main_activity

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.logic.VpnErrorState
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.logging.AnalyticsHelper
import java.util.Date

class ErrorController(private val activity: AbstractMainActivity) {

    var isBuildLollipopAndPrepareReturnNull: Boolean = false
    var isBuildLollipopAndEstablishReturnNull: Boolean = false
    private val actionText: TextView by lazy { activity.findViewById<TextView>(R.id.action_text)!! }
    private val vpnStatus: TextView by lazy { activity.findViewById<TextView>(R.id.status_text_view)!! }

    /**
     * Displays VPN UI for error state
     */
    fun displayError(error: VpnErrorState): Boolean {
        // Returns false and leaves the UI untouched when there is no error, so callers can tell
        // whether an error screen is shown.
        if (error == VpnErrorState.NO_ERROR) return false

        // Update UI Colors through common util in Application
        val colorsHolder = VpnApplication.getResourceProvider(activity).vpnUiColors
        activity.animationController.updateBackgroundColor(colorsHolder.vpnErr)

        // Update text and spinner
        activity.vpnStateUiPresenter.enableLoadingSpinner(false)
        actionText.setText(R.string.core_error_connecting_vpn)
        actionText.visibility = View.VISIBLE // connecting() hid it
        displayErrorUi()

        // Upload error data only when error happens
        uploadErrorReport()

        return true
    }

    /**
     * Logic to display UI element based on error type (normal, build lollipop)
     */
    private fun displayErrorUi() {
        // The special message is shown only when both prepare() and establish() were flagged as
        // returning null; one flag alone falls back to the network message.
        if (isBuildLollipopAndPrepareAndEstablishNull()) {
            vpnStatus.setTextColor(activity.resources.getColor(R.color.core_status_error_text_color))
            vpnStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            vpnStatus.setText(R.string.core_error_lollipop_nulls)
            vpnStatus.gravity = Gravity.LEFT or Gravity.RIGHT

            // Analytics log to estimate number of occurrences
            AnalyticsHelper.lollipopNullError(activity)
        } else {
            vpnStatus.setText(R.string.core_error_network_connection)
        }
    }

    /**
     * Upload Error Report. Limit to one error report per minute
     */
    private fun uploadErrorReport() {
        val config = Config.getInstance(activity)
        val timeNow = Date().time
        // Throttle: a report is sent only if the last one was more than a minute ago, so repeated
        // errors don't flood uploads.
        if (config.lastErrorUploadTime < timeNow - TimeUtils.ONE_MINUTE) {
            // Log analytics
            AnalyticsHelper.vpnConnectionError(activity)

            // Upload runs off the calling thread because it goes through the network API.
            Thread {
                VpnApplication.getLogUploader(activity).uploadThroughApi(activity, "connection-error")
            }.start()

            // Timestamp is saved when the upload starts, not when it succeeds, so a failed upload
            // still blocks retries for a minute.
            config.write(activity, Config.KEY_LAST_ERROR_UPLOAD, timeNow)
        }
    }

    /**
     * VPN prepare() and establish() methods may return null
     * Checks if system returned null but build is lollipop or later
     */
    private fun isBuildLollipopAndPrepareAndEstablishNull() =
        isBuildLollipopAndPrepareReturnNull && isBuildLollipopAndEstablishReturnNull
}
