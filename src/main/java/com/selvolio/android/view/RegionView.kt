/*
 * Region tile showing a name and a country flag. A tap either switches the VPN to that region or,
 * before the unlock threshold is met, sends the user to the silver tier screen. Switching logs the
 * change, stores the region in Config and VpnApplication, reconnects the VPN and refreshes the
 * bottom card, in that order.
 */
package com.selvolio.android.view

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.Region
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.gamification.TierDescriptionActivity
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.main_activity.BottomCardPresenter
import com.selvolio.android.util.vpn.VpnConnector

@SuppressLint("ViewConstructor")
open class RegionView(
        val mainActivity: AbstractMainActivity,
        val region: Region
) : FrameLayout(mainActivity){
    /**
     * inflateLayout is open and called here, so subclass overrides run before their own class's
     * initializers and must only use base members.
     */
    init {
        inflateLayout()

        val nameTextView = findViewById<TextView>(R.id.region_name)!!
        val flagImageView = findViewById<ImageView>(R.id.region_flag)!!

        // Looks up a drawable named core_flag_ plus the country code, so code us gives
        // core_flag_us; getIdentifier returns 0 when no such drawable exists.
        val flagId = resources.getIdentifier(
            "core_flag_${region.countryCode}",
            "drawable", mainActivity.packageName
        )
        nameTextView.text = region.name
        flagImageView.setImageResource(flagId)

        setOnClickListener {
            val gamificationHelper = GamificationHelper(mainActivity)
            // Region switching unlocks only once total VPN usage time exceeds TimeUtils.ONE_DAY;
            // an equal or smaller total shows the toast and the tier screen.
            if (gamificationHelper.totalVpnUsageTime > TimeUtils.ONE_DAY) {
                // This is logged before writeNewRegion, so the gateway passed here is still the
                // previous one while region.hostname is the new one.
                AnalyticsHelper.updateVpnRegion(
                    mainActivity,
                    "main activity",
                    (mainActivity.application as VpnApplication).gateway,
                    region.hostname
                )

                writeNewRegion()
                connectNewVpn()
                updateControllerUi(mainActivity.bottomCardPresenter)
            } else {
                Toast.makeText(
                    mainActivity,
                    R.string.core_unlocked_with_silver,
                    Toast.LENGTH_LONG
                ).show()

                val intent = Intent(
                    mainActivity,
                    TierDescriptionActivity::class.java
                ).apply {
                    putExtra(
                        TierDescriptionActivity.EXTRA_ARG_LEVEL,
                        "silver"
                    )
                }

                mainActivity.startActivity(intent)
            }
        }
    }

    internal open fun inflateLayout() {
        mainActivity.layoutInflater.inflate(
            R.layout.core_item_region,
            this, true
        )
    }

    /**
     * Write the new gateway to the Config and the VpnApplication object.
     */
    private fun writeNewRegion() {
        // Stores the display name under vpn_gateway_name, while the application object keeps the
        // hostname.
        Config.getInstance(mainActivity).write(
            mainActivity,
            "vpn_gateway_name", region.name
        )
        (mainActivity.application as VpnApplication).gateway = region.hostname
    }

    /**
     * Connect a new VPN, with a small delay after disconnecting a connected one.
     */
    private fun connectNewVpn() {
        mainActivity.vpnStateUiPresenter.switchingRegions = true
        val service = mainActivity.serviceController.stateService

        // A live connection is dropped first and the new connect is posted 500 ms later on this
        // view; otherwise the connect runs at once.
        if (VpnConnector.isSuccessfullyConnected(service)) {
            VpnConnector.disconnectVpn(mainActivity)
            postDelayed(
                { VpnConnector.connectVpn(service, mainActivity) },
                500
            )
        } else {
            VpnConnector.connectVpn(service, mainActivity)
        }
    }

    companion object {
        /**
         * Scroll the view to the top, and then make any updates for the current
         * region.
         */
        internal fun updateControllerUi(bottomCardPresenter: BottomCardPresenter) {
            bottomCardPresenter.scrollView.smoothScrollTo(0, 0)
            bottomCardPresenter.updateRegionUi()
        }
    }
}
