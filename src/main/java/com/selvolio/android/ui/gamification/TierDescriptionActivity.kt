package com.selvolio.android.ui.gamification

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.util.ColorUtils

/**
 * Informs the user about each gamification tier; tapping a tier displays its information.
 */
class TierDescriptionActivity : AppCompatActivity() {

    private val presenter = TierDescriptionPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_tier_description)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        // The current tier is loaded before the listeners are attached, so the page opens already
        // showing that tier's details.
        presenter.loadCurrentTier()

        // Every tier label passes its own fixed name. These names must match the tier names that
        // the gamification helper reports, just as the when branches in MembershipStatusPresenter
        // match them.
        findViewById<TextView>(R.id.bronze).apply {
            setOnClickListener {
                presenter.displayTierInfo("bronze")
            }
        }

        findViewById<TextView>(R.id.silver).apply {
            setOnClickListener {
                presenter.displayTierInfo("silver")
            }
        }

        findViewById<TextView>(R.id.gold).apply {
            setOnClickListener {
                presenter.displayTierInfo("gold")
            }
        }

        findViewById<TextView>(R.id.platinum).apply {
            setOnClickListener {
                presenter.displayTierInfo("platinum")
            }
        }

        findViewById<TextView>(R.id.diamond).apply {
            setOnClickListener {
                presenter.displayTierInfo("diamond")
            }
        }

        VpnApplication.getResourceProvider(this).vpnUiColors.vpnOn.let { primaryColor ->
            findViewById<LinearLayout>(R.id.background).setBackgroundColor(primaryColor)
            window.statusBarColor = ColorUtils.darkenPrimaryColor(primaryColor)
        }
    }

    // android-all marks Activity.findViewById @Nullable; this screen's layout holds every view
    // that it and its presenter look up.
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    /**
     * The up arrow acts like the back button, so this page returns to the membership status
     * screen, which then refreshes in onStart.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * The name of the tier to open the screen at, such as "silver"; without it the current
         * tier is shown.
         */
        const val EXTRA_ARG_LEVEL = "arg_open_to_level"
    }
}
