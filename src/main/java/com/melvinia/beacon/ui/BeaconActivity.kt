/*
 * Starts BeaconConfigActivity, either plainly or with a BeaconScreenSelector extra that names the
 * screen and its string arguments.
 */
package com.melvinia.beacon.ui

import android.content.Context
import android.content.Intent
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.core.model.BeaconScreens
import java.util.ArrayList

/**
 * Opens the support screens: BeaconConfigActivity loads the beacon config and routes to the
 * screen the selector asks for.
 */
object BeaconActivity {
    const val KEY_SIGNATURE = "com.melvinia.beacon.KEY_SIGNATURE"
    const val BEACON_SCREEN_KEY = "com.melvinia.beacon.BEACON_SCREEN_KEY"

    @JvmStatic
    fun open(context: Context) {
        context.startActivity(configIntent(context))
    }

    @JvmStatic
    fun open(context: Context, screen: BeaconScreens, args: ArrayList<String>) {
        context.startActivity(
            configIntent(context).putExtra(BEACON_SCREEN_KEY, BeaconScreenSelector(screen, args))
        )
    }

    /**
     * The activity is named only by a string, so this name must match the manifest entry exactly.
     */
    private fun configIntent(context: Context) = Intent().setClassName(
        context, "com.melvinia.beacon.internal.domain.config.BeaconConfigActivity"
    )
}
