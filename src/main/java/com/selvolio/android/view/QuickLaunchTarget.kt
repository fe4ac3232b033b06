/*
 * Grid tile for a quick-launch app showing its name and icon. A tap starts the VPN and then opens
 * the app, falling back first to the target's fallbackUrl and then to its store page when the
 * package has no launch intent.
 */
package com.selvolio.android.view

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.selvolio.android.R
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.loadWithGlide
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector

@SuppressLint("ViewConstructor")
class QuickLaunchTarget(
    val mainActivity: AbstractMainActivity,
    val target: QuickLaunch
) : FrameLayout(mainActivity){
    init {
        mainActivity.layoutInflater.inflate(
            R.layout.core_item_grid_quick_launch,
            this, true
        )

        val nameView = findViewById<TextView>(R.id.target_name)!!
        val iconView = findViewById<ImageView>(R.id.target_icon)!!

        nameView.text = target.name
        iconView.loadWithGlide(target.iconUri)

        setOnClickListener {
            // The VPN connect is requested before any launch, whichever branch runs below.
            VpnConnector.connectVpn(mainActivity)
            // Null when the package is not installed or has no launcher activity.
            val intent = mainActivity.packageManager
                .getLaunchIntentForPackage(target.packageName)

            if (intent != null) {
                AnalyticsHelper.quickLaunch(mainActivity, target.packageName)
                mainActivity.startActivity(intent)
            } else {
                // Each fallback is logged with the URL it opens before the activity starts.
                if (target.fallbackUrl != null) {
                    AnalyticsHelper.quickLaunchToFallback(
                        mainActivity, target.packageName, target.fallbackUrl
                    )
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(target.fallbackUrl)
                    )

                    // NEW_TASK makes the viewing app open as its own task rather than inside this
                    // activity's task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // A fallback URL that no installed app can view is dropped silently.
                    try {
                        mainActivity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) { }
                } else {
                    val marketUri = "market://details?id=${target.packageName}"
                    AnalyticsHelper.quickLaunchToFallback(
                        mainActivity, target.packageName, marketUri
                    )
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(marketUri)
                    )

                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // With no app to handle market links the tap is ignored.
                    try {
                        mainActivity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) { }
                }
            }
        }
    }
}
