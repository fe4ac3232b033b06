/*
 * Runs the VPN speed test screen and lets the user switch to a region it measured. startTest hides
 * the start button, plays the world animation, and on a background thread disconnects the VPN and
 * runs SpeedTestExecutor with this presenter as the listener. Progress arrives through
 * onProgressUpdate; onFinishTest sorts the regions by ping, plays the done animation and fills the
 * results list. selectedGateway saves the chosen region, reconnects the VPN and closes the
 * activity after a delay. The views are found lazily, so they must first be used after the
 * activity has set its layout.
 */
package com.selvolio.android.util.speed_test

import android.os.Build
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.adapter.RegionAdapter
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.Region
import com.selvolio.android.ui.ChooseRegionDialogFragment
import com.selvolio.android.ui.SpeedTestActivity
import com.selvolio.android.util.dpToPx
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector

class SpeedTestPresenter(
    val activity: SpeedTestActivity
) : ChooseRegionDialogFragment.ChooseRegionDialogListener, SpeedTestProgressUpdate {

    val startButton by lazy { activity.findViewById<View>(R.id.speed_test_button) }
    val progressBar by lazy { activity.findViewById<ProgressBar>(R.id.progress) }
    val worldAnimation by lazy { activity.findViewById<LottieAnimationView>(R.id.animation) }
    val doneLayout by lazy { activity.findViewById<View>(R.id.done_layout) }
    val doneIcon by lazy { activity.findViewById<LottieAnimationView>(R.id.done_icon) }
    val speedTestResults by lazy { activity.findViewById<RecyclerView>(R.id.speed_test_results) }
    val applyingRegionText by lazy { activity.findViewById<TextView>(R.id.apply_region_text) }

    override fun onProgressUpdate(progress: Int, max: Int) {
        progressBar.max = max
        // The animated setProgress(int, boolean) overload exists only from API 24 (N), so older
        // devices use the plain setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, true)
        } else {
            progressBar.progress = progress
        }
    }

    override fun onFinishTest(regionsWithPing: List<Region>) {
        // Sort from the most to the least responsive region
        val sortedRegions = regionsWithPing.sortedBy { it.ping }
        // An empty result list skips the analytics call, because first() would throw on an empty
        // list.
        if (sortedRegions.isNotEmpty()) {
            AnalyticsHelper.finishSpeedTest(activity, sortedRegions.first().name)
        }
        showDoneAnimation()
        speedTestResults.adapter = RegionAdapter(activity, this, sortedRegions)
        // The list is sized to fit every row: 3 regions give 3 * 56 + 24 = 192 dp, converted to
        // pixels.
        speedTestResults.layoutParams.height =
            regionsWithPing.size * 56.dpToPx(activity.applicationContext) + 24.dpToPx(activity.applicationContext)
    }

    override fun selectedGateway(region: Region) {
        // The region is written before the reconnect so the new gateway is already stored when
        // connectNewVpn runs.
        writeNewRegion(region)
        connectNewVpn()
        doneLayout.visibility = View.GONE
        progressBar.isIndeterminate = true
        progressBar.visibility = View.VISIBLE
        // Finishing at 3300 ms leaves time for the 500 ms reconnect post and the 300 ms text
        // reveal to run first.
        progressBar.postDelayed({ activity.finish() }, 3300)
        applyingRegionText.postDelayed({ applyingRegionText.visibility = View.VISIBLE }, 300)
    }

    /***
     * Start the animation and the test process
     */
    fun startTest() {
        startButton.visibility = View.GONE
        worldAnimation.playAnimation()
        // Disconnect the vpn and run the test
        Thread {
            VpnConnector.disconnectVpn(activity)
            SpeedTestExecutor.run(this)
        }.start()
    }

    /***
     * Stop the world animation and play the done animation
     */
    private fun showDoneAnimation() {
        worldAnimation.pauseAnimation()
        worldAnimation.visibility = View.GONE
        progressBar.visibility = View.GONE
        // The reveal is staggered: the layout appears at 300 ms, the icon plays at 600 ms and the
        // results appear at 1600 ms.
        doneLayout.postDelayed({ doneLayout.visibility = View.VISIBLE }, 300)
        doneLayout.postDelayed({ doneIcon.playAnimation() }, 600)
        doneLayout.postDelayed({ speedTestResults.visibility = View.VISIBLE }, 1600)

    }

    /***
     * Save it in memory and in a preferences file
     *
     * @param region The newly selected region
     */
    internal fun writeNewRegion(region: Region) {
        // The current gateway is read here as the old value, before the application gateway is
        // overwritten below.
        AnalyticsHelper.updateVpnRegion(
            activity,
            "speed test",
            (activity.applicationContext as VpnApplication).gateway,
            region.hostname
        )
        Config.getInstance(activity).write(activity, Config.KEY_GATEWAY_NAME, region.name)
        (activity.application as VpnApplication).gateway = region.hostname
    }

    /***
     * Disconnect the vpn and then reconnect using the newly selected gateway in the config
     */
    internal fun connectNewVpn() {
        VpnConnector.disconnectVpn(activity)
        // The connect call is posted 500 ms after the disconnect call rather than made right after
        // it.
        doneLayout.postDelayed(
            { VpnConnector.connectVpn(activity) },
            500
        )
    }

}
