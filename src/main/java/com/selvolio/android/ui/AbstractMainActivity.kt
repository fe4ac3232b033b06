/*
 * Runs the app's main VPN screen: it inflates the layout, wires the buttons and bottom-bar tabs,
 * and hands most work to lazily built controllers and presenters that each receive this activity.
 * onCreate binds the VPN state service and the billing service. onStart and onStop add and remove
 * the state listener on that service, and onDestroy shuts billing down and unbinds.
 * onActivityResult routes results from launched screens by request code, offering unknown codes to
 * billing first. A broadcast receiver, registered only between onResume and onPause, marks
 * establish failures on the error controller.
 */
package com.selvolio.android.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.logic.CharonVpnService
import com.selvolio.android.ui.gamification.MembershipStatusActivity
import com.selvolio.android.ui.gamification.TierDescriptionActivity
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.FirstTime
import com.selvolio.android.util.PromotionUtils
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.api.FlagsApi
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.main_activity.AnimationController
import com.selvolio.android.util.main_activity.BillingController
import com.selvolio.android.util.main_activity.BottomCardPresenter
import com.selvolio.android.util.main_activity.ErrorController
import com.selvolio.android.util.main_activity.VpnServiceController
import com.selvolio.android.util.main_activity.VpnStateUiPresenter
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import com.selvolio.android.view.RegionView
import com.selvolio.android.view.ShareMenuView
import com.facebook.appevents.AppEventsLogger
import com.melvinia.beacon.internal.core.model.BeaconScreens
import com.melvinia.beacon.ui.BeaconActivity
import com.roughike.bottombar.BottomBar
import com.roughike.bottombar.TabSelectionInterceptor

import java.util.ArrayList

abstract class AbstractMainActivity : ResultableActivity() {

    /**
     * Each controller is built on first access, after the activity exists, and takes this activity
     * as its context.
     */
    val serviceController by lazy { VpnServiceController(this) }
    val animationController by lazy { AnimationController(this) }
    val errorController by lazy { ErrorController(this) }
    val vpnStateUiPresenter by lazy { VpnStateUiPresenter(this) }
    val bottomCardPresenter by lazy { BottomCardPresenter(this) }
    val billingController by lazy { BillingController(this) }
    /**
     * The !! makes first access throw if the layout lacks the view, so these views must not be
     * read before setContentView in onCreate.
     */
    val bottomBar: BottomBar by lazy { findViewById<BottomBar>(R.id.bottom_bar)!! }
    val gamificationButton: View by lazy { findViewById<View>(R.id.gamification_button)!! }
    /**
     * True only until the first onStart, which uses it to skip the region refresh right after
     * creation.
     */
    private var isCreating = true
    /**
     * Settable from outside; when true, the next onStart skips the region refresh once and resets
     * it.
     */
    var isReturningFromEditingQuickLaunch = false
    /**
     * Only ESTABLISH_BROADCAST sets the flag on the error controller; any other action is ignored.
     */
    private val mainBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ESTABLISH_BROADCAST) {
                errorController.isBuildLollipopAndEstablishReturnNull = true
            }
        }
    }

    override fun onCreate(savedState: Bundle?) {
        // The theme is set before super.onCreate so it applies before the window and views are
        // created.
        setTheme(R.style.core_ApplicationTheme)
        super.onCreate(savedState)

        setContentView(R.layout.core_activity_main)

        val resourceProvider = VpnApplication.getResourceProvider(this)

        // setupViews looks views up by id, so it must run after setContentView or its !! lookups
        // throw.
        setupViews(resourceProvider.appName)
        bottomCardPresenter.setup()
        // Binding is asynchronous, so stateService can still be null afterwards; later code
        // reaches it through ?.
        serviceController.bindService()
        billingController.bindService()

        gamificationButton.setOnClickListener {
            val intent = Intent(this@AbstractMainActivity, MembershipStatusActivity::class.java)
            startActivity(intent)
        }

        ColorUtils.activateLightNavigationBar(this)

        // Builds distributed outside Google Play show a different certificate message on the main
        // screen.
        if (VpnApplication.getResourceProvider(this).isOutsideGooglePlay) {
            val certMessageTextView = findViewById<TextView>(R.id.text_install_certs)!!
            certMessageTextView.setText(R.string.core_block_more_ads_main_screen)
        }

        val firstTime = FirstTime(this)
        firstTime.checkAdblockApp()

        // Flags are fetched on a plain background thread so the call does not block the UI thread;
        // nothing waits for it to finish.
        val requestThread = Thread {
            FlagsApi(this@AbstractMainActivity).persistFlags()
        }
        requestThread.start()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.core_activity_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.share) {
            AnalyticsHelper.vpnFragmentShare(this@AbstractMainActivity)
            val shareMenu = ShareMenuView(this)
            shareMenu.show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * For example, PREPARE_VPN_SERVICE_RESULT (0) with RESULT_OK starts CharonVpnService, and any
     * other result code is logged as a failed preparation. Codes outside the listed ones go to
     * billingController.handlePurchaseResult, and reach super only when it returns false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            PREPARE_VPN_SERVICE_RESULT -> if (resultCode == Activity.RESULT_OK) {
                CharonVpnService.start(this)
            } else {
                AnalyticsHelper.failedVpnPreparation(this)
            }
            INSTALL_CERTIFICATE_RESULT -> {
                vpnStateUiPresenter.updateView()
            }
            EDIT_QUICK_LAUNCH_RESULT -> {
                bottomCardPresenter.updateQuickLaunchUi()
            }
            PURCHASE_SELECTED_RESULT -> billingController.handlePurchaseRequested(data)
            else -> if (!billingController.handlePurchaseResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /* ---- Setup view elements ---- */
    private fun setupViews(appNameText: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        // The title is cleared so the toolbar does not show the activity label; the app name is
        // set in the separate app_name view below.
        toolbar.title = ""
        setSupportActionBar(toolbar)

        val appName = findViewById<TextView>(R.id.app_name)!!
        appName.text = appNameText

        val vpnIcon = findViewById<ImageView>(R.id.vpn_icon)!!
        vpnIcon.setImageResource(R.drawable.core_ic_power)

        val actionText = findViewById<TextView>(R.id.action_text)!!
        actionText.text = getString(R.string.core_connect_to_vpn, appNameText)

        val pauseText = findViewById<TextView>(R.id.pause_text)!!
        pauseText.text = getString(R.string.core_pause_vpn, appNameText)


        // Both certificate buttons behave the same: they open the install screen only while no
        // certificate is installed, and do nothing otherwise.
        findViewById<View>(R.id.install_certs_button)!!.setOnClickListener {
            if (!CertificateManager.getInstance(this@AbstractMainActivity).isCertificateInstalled) {
                val intent = InstallCaCertActivity.getIntent(this@AbstractMainActivity, "MAIN_ACTIVITY")
                startActivity(intent)
            }
        }

        findViewById<View>(R.id.install_certs_warning_button)!!.setOnClickListener {
            if (!CertificateManager.getInstance(this@AbstractMainActivity).isCertificateInstalled) {
                val intent = InstallCaCertActivity.getIntent(this@AbstractMainActivity, "MAIN_ACTIVITY")
                startActivity(intent)
            }
        }

        // A tap while Config reports the VPN as on does nothing.
        findViewById<View>(R.id.enable_vpn)!!.setOnClickListener {
            if (!Config.getInstance(this@AbstractMainActivity).isVpnOn) {
                connectVpn()
            }
        }

        // Toggles the pause. When paused, writing 0 to pause_expiration ends the pause and the VPN
        // reconnects; otherwise the pause screen opens, marked as launched from here. The region
        // UI is refreshed in both cases.
        findViewById<View>(R.id.pause_button)!!.setOnClickListener {
            if (VpnPauseExpirationCheck.isPaused(this)) {
                Config.getInstance(this).write(this, "pause_expiration", 0)
                AnalyticsHelper.vpnPauseFinishedMainUi(this@AbstractMainActivity)
                connectVpn()
            } else {
                val intent = Intent(this@AbstractMainActivity, PauseVpnActivity::class.java)
                intent.putExtra(PauseVpnActivity.EXTRA_FROM_MAIN_ACTIVITY, true)
                startActivity(intent)
            }
            RegionView.updateControllerUi(bottomCardPresenter)
        }

        findViewById<View>(R.id.purchase_button)!!.setOnClickListener {
            AnalyticsHelper.iapButtonClickedOnMainUi(this)
            // Started for a result so that PURCHASE_SELECTED_RESULT passes the chosen purchase
            // data to billingController.handlePurchaseRequested.
            startActivityForResult(Intent(this, PurchaseActivity::class.java), PURCHASE_SELECTED_RESULT)
        }

        // openTabItem returns true for every id, so each tab selection is intercepted. Instead of
        // switching tabs in place, the handler launches that tab's screen.
        bottomBar.setTabSelectionInterceptor(object : TabSelectionInterceptor {
            override fun shouldInterceptTabSelection(oldTabId: Int, newTabId: Int): Boolean {
                return openTabItem(newTabId)
            }
        })
    }

    /* ---- VPN Buttons etc. ---- */
    fun connectVpn() {
        // The connecting state is shown in the updating color before the connect request, so the
        // UI reacts at once.
        vpnStateUiPresenter.connecting(resources.getColor(R.color.core_status_updating_color))
        AnalyticsHelper.vpnReenabledFromMainUi(this)
        // The connector reports whether prepare() returned null on Lollipop; the error controller
        // keeps that for its message.
        errorController.isBuildLollipopAndPrepareReturnNull =
            VpnConnector.connectVpn(serviceController.stateService, this)
    }

    /**
     * The VPN tab and any unlisted id do nothing, because this screen is the VPN tab.
     */
    private fun openTabItem(tabId: Int): Boolean {
        when (tabId) {
            R.id.tab_vpn -> {
            }
            R.id.tab_security -> startActivity(Intent(this, SecurityTestActivity::class.java))
            R.id.tab_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.tab_speed -> {
                val gamificationHelper = GamificationHelper(this)
                val totalTimeUsed = gamificationHelper.totalVpnUsageTime

                // The speed test opens only when total VPN usage is strictly greater than
                // TimeUtils.ONE_DAY. Usage exactly equal to it still counts as locked, and shows a
                // toast and the silver tier description instead.
                if (totalTimeUsed > TimeUtils.ONE_DAY) {
                    startActivity(Intent(this, SpeedTestActivity::class.java))
                } else {
                    Toast.makeText(this, R.string.core_unlocked_with_silver, Toast.LENGTH_LONG).show()
                    val intent = Intent(this, TierDescriptionActivity::class.java)
                    intent.putExtra(TierDescriptionActivity.EXTRA_ARG_LEVEL, "silver")
                    startActivity(intent)
                }
            }
            R.id.tab_help -> {
                AnalyticsHelper.getHelpOpenedMainUI(this)
                BeaconActivity.open(this, BeaconScreens.CONTACT_FORM_SCREEN, ArrayList<String>())
            }
        }
        return true
    }

    /* ---- Activity lifecycle ---- */
    override fun onResume() {
        super.onResume()
        AppEventsLogger.activateApp(this)
        vpnStateUiPresenter.updateView()
        bottomCardPresenter.updateYoutubeUi()
        // Registration here pairs with unregistration in onPause. On API 33 and above the receiver
        // is registered as not exported, so other apps cannot deliver to it.
        val intentFilter = IntentFilter(ESTABLISH_BROADCAST)
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mainBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mainBroadcastReceiver, intentFilter)
        }
    }

    override fun onPause() {
        super.onPause()
        AppEventsLogger.deactivateApp(this)
        // Any exception from unregistering, such as for a receiver that is not registered, is
        // swallowed.
        try {
            unregisterReceiver(mainBroadcastReceiver)
        } catch (e: Exception) {
            // ignored
        }
    }

    override fun onStart() {
        super.onStart()
        PromotionUtils.checkPromotions(this)
        AnalyticsHelper.openedMainActivity(this)

        // Paired with the unregister in onStop; it is skipped while the service is not yet
        // connected.
        serviceController.stateService?.registerListener(serviceController.listener)

        // The first start after creation and the start after returning from quick-launch editing
        // skip the refresh and clear both flags; every other start refreshes the region UI.
        if (isCreating || isReturningFromEditingQuickLaunch) {
            isReturningFromEditingQuickLaunch = false
            isCreating = false
        } else {
            RegionView.updateControllerUi(bottomCardPresenter)
        }
    }

    override fun onStop() {
        super.onStop()
        serviceController.stateService?.unregisterListener(serviceController.listener)
    }

    override fun onDestroy() {
        super.onDestroy()
        billingController.shutdown()
        // unbindService throws IllegalArgumentException when the connection is not bound; the
        // exception is printed rather than crashing teardown.
        try {
            unbindService(serviceController.serviceConnection)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // At the top, back leaves the screen normally. Otherwise the press only scrolls the bottom
        // card to the top, so two presses are needed from a scrolled position.
        if (bottomCardPresenter.scrollView.scrollY == 0) {
            super.onBackPressed()
        } else {
            bottomCardPresenter.scrollView.smoothScrollTo(0, 0)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent delivered to the running instance connects the VPN when
        // VpnServiceController.forceVpnOn accepts it.
        if (intent != null && VpnServiceController.forceVpnOn(intent)) {
            AnalyticsHelper.vpnEnabledFromLauncherShortcut(this@AbstractMainActivity)
            connectVpn()
        }
    }

    /* ---- Class Constants ---- */
    companion object {
        const val INSTALL_CERTIFICATE_RESULT = 1
        const val EDIT_QUICK_LAUNCH_RESULT = 3
        const val ESTABLISH_BROADCAST = "com.selvolio.ESTABLISH_NOTIFICATION"
        const val PREPARE_VPN_SERVICE_RESULT = 0
        const val PURCHASE_SELECTED_RESULT = 2
    }
}
