package com.selvolio.android.ui.gamification

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.util.ColorUtils

/**
 * Displays the substantiating information about the current gamification level of the user,
 * as well as the performance characteristics of the level.
 */
class MembershipStatusActivity : AppCompatActivity() {

    /**
     * The presenter is built with the activity at construction, before onCreate runs, so it must
     * not touch views until displayLevelInformation is called.
     */
    private val presenter = MembershipStatusPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_membership_status)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        presenter.displayLevelInformation()
        findViewById<Button>(R.id.viewBenefits).setOnClickListener {
            presenter.viewBenefits()
        }

        // The screen takes the VPN-on colour; the status bar uses a darker shade of it so that it
        // stands apart from the toolbar background.
        VpnApplication.getResourceProvider(this).vpnUiColors.vpnOn.let { primaryColor ->
            findViewById<View>(R.id.background).setBackgroundColor(primaryColor)
            window.statusBarColor = ColorUtils.darkenPrimaryColor(primaryColor)
            findViewById<Button>(R.id.viewBenefits).backgroundTintList = ColorStateList.valueOf(primaryColor)
        }
    }

    // android-all marks Activity.findViewById @Nullable; this screen's layout holds every view
    // that it and its presenter look up.
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    override fun onStart() {
        super.onStart()
        // Refreshes the figures whenever the screen becomes visible again, such as on return from
        // the tier description page; onCreate has already started one refresh, so the first launch
        // loads twice.
        presenter.displayLevelInformation()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
