/*
 * Keeps the main screen in step with the VPN service: updateView reads the service's error and
 * connection state, then calls one of connecting, connected, disconnecting, paused or disabled.
 * Each of these sets the spinner, background color, status text and buttons for that state. Each
 * call to updateView also asks UserStatisticsApi for statistics, and the answer comes back through
 * onResponse or onError to fill the chart, counters and tier badge. The switchingRegions flag is
 * shared across calls: it keeps the screen in the connecting look through a region change until
 * connecting() clears it. Dialog checks and tier lookups run on worker threads, and only their
 * view changes go back to the UI thread.
 */
package com.selvolio.android.util.main_activity

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.data.UserStatistics
import com.selvolio.android.data.resources.VpnUiColors
import com.selvolio.android.data.resources.VpnUiStrings
import com.selvolio.android.logic.VpnState
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.BlockNotificationActivity
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.FirstTime
import com.selvolio.android.util.ResourceProvider
import com.selvolio.android.util.api.UserCaCertInstallApi
import com.selvolio.android.util.api.UserStatisticsApi
import com.selvolio.android.util.formatter.ChartFormatter
import com.selvolio.android.util.formatter.DataFormatter
import com.selvolio.android.util.formatter.OptimizedConnectionsFormatter
import com.selvolio.android.util.formatter.TimeConnectedFormatter
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import com.selvolio.android.view.goneAnimated
import com.selvolio.android.view.invisibleAnimated
import com.selvolio.android.view.visibleAnimated
import com.github.mikephil.charting.charts.LineChart
import xyz.klinker.enlarged_numbers.EnlargedNumbersFactory

/**
 * Center MainActivity UI state to align with VpnState.
 */
class VpnStateUiPresenter(
        private val activity: AbstractMainActivity,
        private val animationController: AnimationController,
        private val errorController: ErrorController,
        private val config: Config,
        private val certificateManager: CertificateManager,
        private val resourceProvider: ResourceProvider
) : UserStatisticsApi.ResponseListener {

    /**
     * Both resource bundles are read from resourceProvider on first use and kept for the
     * presenter's lifetime.
     */
    private val stringResources: VpnUiStrings by lazy { resourceProvider.vpnUiStrings }
    private val colorResources: VpnUiColors by lazy { resourceProvider.vpnUiColors }

    // Main VPN status indicators
    private val vpnStatus: TextView by lazy { activity.findViewById<TextView>(R.id.status_text_view)!! }

    /**
     * Every view field is looked up lazily, on first use, so the activity's layout must already be
     * set. The !! makes that first access throw if the id is not in the layout.
     */
    private val installCerts: View by lazy { activity.findViewById<View>(R.id.install_certs_button)!! }
    private val installCertsTopWarning: View by lazy { activity.findViewById<View>(R.id.install_certs_warning_button)!! }
    private val installCertsTopWarningText: TextView by lazy { activity.findViewById<TextView>(R.id.bypassing_connections)!! }
    private val actionText: TextView by lazy { activity.findViewById<TextView>(R.id.action_text)!! }
    private val loadingSpinner: View by lazy { activity.findViewById<View>(R.id.loading_spinner)!! }

    private val pauseButton: View by lazy { activity.findViewById<View>(R.id.pause_button)!! }
    private val pauseText: TextView by lazy { activity.findViewById<TextView>(R.id.pause_text)!! }
    private val pauseIcon: ImageView by lazy { activity.findViewById<ImageView>(R.id.pause_icon)!! }
    private val purchaseButton: View by lazy { activity.findViewById<View>(R.id.purchase_button)!! }

    /**
     * Chart and stats views are filled by onResponse and onError, not by the state methods.
     */
    private val lineChart: LineChart by lazy { activity.findViewById<LineChart>(R.id.ad_chart)!! }
    private val noStatsMessage: TextView by lazy { activity.findViewById<TextView>(R.id.check_back_soon)!! }
    private val statsHolder: View by lazy { activity.findViewById<View>(R.id.vpn_stats)!! }
    private val statDaysConnected: TextView by lazy { activity.findViewById<TextView>(R.id.stat_days_connected)!! }

    private val statDataSaved: TextView by lazy { activity.findViewById<TextView>(R.id.stat_data_saved)!! }
    private val statConnectionsOptimized: TextView by lazy { activity.findViewById<TextView>(R.id.stat_connections_optimized)!! }

    private val vpnIconHolder: View by lazy { activity.findViewById<View>(R.id.vpn_icon_holder)!! }
    private val vpnChartHolder: View by lazy { activity.findViewById<View>(R.id.vpn_chart_holder)!! }

    private val gamificationStatus: TextView by lazy { activity.findViewById<TextView>(R.id.gamification_status)!! }
    private val gamificationStatusIcon: ImageView by lazy { activity.findViewById<ImageView>(R.id.gamification_status_icon)!! }
    private val gamificationPercent: ProgressBar by lazy { activity.findViewById<ProgressBar>(R.id.gamification_percent)!! }
    private val gamificationButton: View by lazy { activity.findViewById<View>(R.id.gamification_button)!! }

    /**
     * Set from outside the class during a region change. For example, with it true, DISCONNECTING
     * is drawn in the updating color instead of vpnOff, and then DISABLED is drawn as connecting.
     * That connecting() call sets it back to false, so a later DISABLED update shows the disabled
     * screen.
     */
    var switchingRegions = false
    /**
     * Read only in updateView. Set it through showPurchasePriorityButton so the view is redrawn.
     */
    internal var showPurchaseButton = false

    /**
     * Secondary constructor that takes the controllers from the activity and the shared Config,
     * CertificateManager and ResourceProvider instances for that context.
     */
    constructor(activity: AbstractMainActivity) : this(
            activity,
            activity.animationController,
            activity.errorController,
            Config.getInstance(activity),
            CertificateManager.getInstance(activity),
            VpnApplication.getResourceProvider(activity)
    )

    fun updateView() {
        // Until the service controller has a state service, nothing is drawn, not even the
        // purchase button or the statistics request.
        if(activity.serviceController.stateService == null) {
            return
        }
        purchaseButton.visibility = if (showPurchaseButton) View.VISIBLE else View.GONE
        ChartFormatter.initializeFormatting(lineChart)
        ChartFormatter.updateChartSize(activity, lineChart)

        // A new statistics request goes out on every redraw, and its result arrives through
        // onResponse or onError on this presenter.
        UserStatisticsApi(activity).getStatistics(this)

        val stateService = activity.serviceController.stateService!!
        val errorState = stateService.errorState
        // When displayError returns true it has taken over the screen for this error, so the state
        // views are left as they are.
        if(errorController.displayError(errorState)) {
            return
        }

        val updatingColor = activity.resources.getColor(R.color.core_status_updating_color)

        // The pause flag only matters in the DISABLED branch; a paused VPN is expected to report
        // DISABLED.
        val paused = VpnPauseExpirationCheck.isPaused(config)

        when(stateService.state) {
            VpnState.CONNECTING -> {
                connecting(updatingColor)
                updateCaCertUi()
            }
            VpnState.CONNECTED -> {
                connected(colorResources.vpnOn)
                updateCaCertUi()
            }
            VpnState.DISCONNECTING -> {
                // During a region change the teardown is shown in the updating color, so it looks
                // like part of reconnecting rather than a switch-off.
                disconnecting(if(!switchingRegions) colorResources.vpnOff else updatingColor)
                updateCaCertUi()
            }
            VpnState.DISABLED -> {
                if(switchingRegions) {
                    connecting(updatingColor)
                    updateCaCertUi()
                } else if(paused) {
                    paused(colorResources.vpnOff)
                    updateCaCertUi()
                } else {
                    disabled(colorResources.vpnOff)
                    updateCaCertUi()
                }
            }
            else -> throw AssertionError("Not implemented")
        }
    }

    fun showPurchasePriorityButton(visible: Boolean) {
        // The flag is stored first so that the redraw below picks it up. If the state service is
        // still null, the button stays unchanged until a later updateView.
        showPurchaseButton = visible
        updateView()
    }

    /**
     * Enables or disables the spinner. If enabling, also hides the
     * vpn status text. Otherwise, hides the loadingSpinner and
     * shows the vpn status text again.
     *
     * @param enable Whether to enable the loading spinner, or disable it
     */
    internal fun enableLoadingSpinner(enable: Boolean) {
        // The spinner and the status text swap places; the spinner changes at once and the text
        // animates.
        if (enable) {
            loadingSpinner.visibility = View.VISIBLE
            vpnStatus.invisibleAnimated()
        } else {
            loadingSpinner.visibility = View.GONE
            vpnStatus.visibleAnimated()
        }
    }

    internal fun updateCaCertUi() {
        // On Android 7.0 (API 24) and later the certificate counts as installed whatever the
        // manager reports, so the install prompts only appear on older versions.
        var installed = certificateManager.isCertificateInstalled()
        if ((!installed) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installed = true
        }
        // The install button and top warning show only when the certificate is missing and Config
        // says the VPN is on.
        if (installed || !Config.getInstance(activity).isVpnOn) {
            installCerts.visibility = View.GONE
            installCertsTopWarning.goneAnimated()
        } else {
            installCerts.visibility = View.VISIBLE
            installCertsTopWarning.visibleAnimated()
        }

        // Handle connection warning using VpnApplication.ResourceProvider
        if (!(Build.FINGERPRINT == "robolectric")) {
            val provider = VpnApplication.getResourceProvider(activity)
            // This block is skipped when Build.FINGERPRINT is "robolectric". Otherwise the warning
            // text depends on whether the provider reports the app as outside Google Play.
            val warningMessageResId = if (provider.isOutsideGooglePlay) {
                R.string.core_bypassing_adblock
            } else {
                R.string.core_bypassing_optimization
            }
            installCertsTopWarningText.text = activity.resources.getString(warningMessageResId, 7)
        }

        // One-shot report: the flag is written false before the analytics event, so later calls do
        // not report again until something sets it again. The install API call is made only when
        // the certificate counts as installed.
        if (config.reportCertInstallation) {
            config.write(activity, Config.KEY_REPORT_CERT_INSTALLATION_STATUS, false)
            AnalyticsHelper.caCertInstalled(activity, installed)
            if (installed) {
                UserCaCertInstallApi(activity).execute()
            }
        }
    }

    /**
     * Hides the action text, icon and chart and shows only the spinner on the given color. It also
     * clears switchingRegions, which ends a region-change sequence.
     */
    internal fun connecting(updateColor: Int) {
        Log.v("VpnStatePresenter", "connecting")

        enableLoadingSpinner(true)
        animationController.updateBackgroundColor(updateColor)
        actionText.visibility = View.GONE
        vpnIconHolder.visibility = View.GONE
        vpnChartHolder.visibility = View.GONE
        switchingRegions = false
    }

    /**
     * The pause button and status text are left as the previous state set them, because the
     * spinner covers the status.
     */
    internal fun disconnecting(offColor: Int) {
        Log.v("VpnStatePresenter", "disconnecting")

        enableLoadingSpinner(true)
        animationController.updateBackgroundColor(offColor)
        animationController.disableVpn()

        actionText.visibility = View.GONE
    }

    /**
     * Shows the chart and the pause button, then starts the background dialog check. This runs on
     * every redraw in the CONNECTED state, so each one starts a new thread.
     */
    internal fun connected(vpnOnColor: Int) {
        Log.v("VpnStatePresenter", "connected")

        enableLoadingSpinner(false)
        animationController.updateBackgroundColor(vpnOnColor)
        animationController.enableVpn()
        animationController.showVpnChart()

        vpnStatus.text = stringResources.stateConnected
        actionText.visibility = View.GONE

        pauseButton.visibility = View.VISIBLE
        setPauseText()
        checkOnConnectedDialogs()
    }

    /**
     * Same layout as disabled except that the pause button stays visible, and setPauseText gives
     * it the unpause label and play icon.
     */
    internal fun paused(vpnOffColor: Int) {
        Log.v("VpnStatePresenter", "paused")

        enableLoadingSpinner(false)
        animationController.updateBackgroundColor(vpnOffColor)
        animationController.disableVpn()
        animationController.showVpnIcon()

        pauseButton.visibility = View.VISIBLE
        actionText.visibility = View.GONE
        vpnStatus.text = stringResources.statePaused

        setPauseText()
    }

    /**
     * The only state that shows the action text and hides the pause button. The action text is
     * built from the app name.
     */
    internal fun disabled(vpnOffColor: Int) {
        Log.v("VpnStatePresenter", "disabled")

        enableLoadingSpinner(false)
        animationController.updateBackgroundColor(vpnOffColor)
        animationController.disableVpn()
        animationController.showVpnIcon()

        pauseButton.visibility = View.GONE
        actionText.visibility = View.VISIBLE
        vpnStatus.text = stringResources.stateDisconnected

        actionText.text = activity.getString(R.string.core_connect_to_vpn,
                resourceProvider.appName)
    }

    /**
     * The button toggles: while paused it offers unpause with a play icon, otherwise pause with a
     * pause icon.
     */
    private fun setPauseText() {
        // Determine if VPN is paused and set the button text accordingly.
        if (VpnPauseExpirationCheck.isPaused(config)) {
            pauseText.text = activity.getString(R.string.core_unpause_vpn, resourceProvider.appName)
            pauseIcon.setImageResource(R.drawable.core_ic_play)
        } else {
            pauseText.text = activity.getString(R.string.core_pause_vpn, resourceProvider.appName)
            pauseIcon.setImageResource(R.drawable.core_ic_pause)
        }
    }

    /**
     * Once connected, check in the background whether a dialog should be shown
     */
    internal fun checkOnConnectedDialogs() {
        // Runs on a worker thread; Config and NotificationManager are read off the UI thread, and
        // activity changes are posted back with runOnUiThread.
        Thread(Runnable {
            var showBlockingDialog = false

            // Only Android 8.0 (API 26) and later can show the blocking-notifications screen. It
            // appears when the Config flag is set and notification policy access is not granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Config.getInstance(activity).dialogAboutBlockingNotifications) {
                    // The flag is cleared before access is checked, so the screen is offered at
                    // most once per time the flag is set, even if access is still missing later.
                    Config.getInstance(activity).write(activity,
                            Config.KEY_DISPLAY_DIALOG_ABOUT_BLOCKING_NOTIFICATIONS, false)
                    val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    if (!manager.isNotificationPolicyAccessGranted) {
                        showBlockingDialog = true

                        activity.runOnUiThread {
                            val blockingIntent = BlockNotificationActivity.getIntent(activity)
                            activity.startActivity(blockingIntent)
                        }
                    }
                }
            }

            // The ad-block app check runs only when the blocking screen was not opened, so the two
            // never both appear on one connect.
            if (!showBlockingDialog) {
                activity.runOnUiThread {
                    val firstTime = FirstTime(activity)
                    firstTime.checkAdblockApp()
                }
            }
        }).start()

    }

    //UserStatisticsApi.ResponseListener
    override fun onResponse(stats: UserStatistics) {
        Log.v("VpnStatePresenter", "chart filled")
        // fillData reports whether the graph could be filled. That result decides whether the real
        // totals or zeros are shown below.
        val success = ChartFormatter.fillData(lineChart, stats.graph)
        statsHolder.visibility = View.VISIBLE
        noStatsMessage.visibility = View.INVISIBLE
        // Days connected comes from GamificationHelper's usage time, not from stats, so it is
        // shown even when the chart fill fails.
        statDaysConnected.text = EnlargedNumbersFactory.build(TimeConnectedFormatter.mainUi(activity,
                (GamificationHelper(activity)).totalVpnUsageTime), 2.5f, true)

        if(success) {
            statDataSaved.text = EnlargedNumbersFactory.build(activity.getString(R.string.core_stat_data_saved,
                    DataFormatter.formatUsageLabel(stats.dataUsed)), 2.5f, true)

            statConnectionsOptimized.text = EnlargedNumbersFactory.build(OptimizedConnectionsFormatter.createFormat(
                            activity, stats.adsBlocked.toLong()), 2.5f, true)
        } else {
            // On a failed fill the counters show formatted zeros instead of stats.dataUsed and
            // stats.adsBlocked.
            statDataSaved.text = EnlargedNumbersFactory.build(activity.getString(R.string.core_stat_data_saved,
                    DataFormatter.formatUsageLabel(0L)), 2.5f, true)

            statConnectionsOptimized.text = EnlargedNumbersFactory.build(
                    OptimizedConnectionsFormatter.createFormat(activity, 0L), 2.5f, true)
        }
        gamificationButton.visibility = View.VISIBLE

        // The tier name and progress are read on a worker thread, and only the view changes are
        // posted to the UI thread.
        Thread(Runnable {
            val status = GamificationHelper(activity).currentTier?.name
            val percent = GamificationHelper(activity).tierProgress

            activity.runOnUiThread {
                // A null tier shows as "Bronze", which matches the bronze icon that the else
                // branch below picks.
                gamificationStatus.text = activity.getString(R.string.core_level_status, (status
                        ?: "bronze").capitalize())
                // The bar's range is fixed at 0 to 100, so tierProgress is shown as a percentage.
                gamificationPercent.max = 100
                gamificationPercent.progress = percent

                // The name is matched in lower case, so "Gold" and "GOLD" both pick the gold
                // trophy. A null or unknown name falls back to bronze.
                val icon = when (status?.toLowerCase()) {
                    "silver" -> R.drawable.core_trophy_silver
                    "gold" -> R.drawable.core_trophy_gold
                    "diamond" -> R.drawable.core_trophy_diamond
                    "platinum" -> R.drawable.core_trophy_platinum
                    else -> R.drawable.core_trophy_bronze
                }

                gamificationStatusIcon.setImageResource(icon)
            }
        }).start()
    }

    /**
     * On a failed request the stats block is hidden and the check-back message is shown. The chart
     * and counter texts are left as they were.
     */
    override fun onError(e: Exception) {
        noStatsMessage.visibility = View.VISIBLE
        statsHolder.visibility = View.INVISIBLE
    }
}
