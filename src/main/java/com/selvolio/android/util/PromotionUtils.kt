/*
 * Opens a rate-it screen once the app has been installed for more than four days. The first call
 * finds no install time (0), records the current time and returns without prompting. Later calls
 * compare the elapsed time with that stored value.
 */
package com.selvolio.android.util

import android.content.Context
import android.content.Intent
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.ui.RateItActivity

object PromotionUtils {
    // Check install time, and if 4 days since install, show a rate it dialog.
    fun checkPromotions(context: Context) {
        val config = Config.getInstance(context)
        val installTime = config.installTime
        if (installTime == 0L) {
            config.write(context, Config.KEY_INSTALL_TIME, TimeUtils.now)
            return
        }
        // The comparison is strict, so the prompt needs more than 345,600,000 ms. Outside Google
        // Play no flag is written, so this check runs again on every later call.
        if (TimeUtils.now - installTime > 4 * TimeUtils.ONE_DAY && !config.hasShownRateIt) {
            if (!VpnApplication.getResourceProvider(context).isOutsideGooglePlay) {
                config.write(context, Config.KEY_RATE_IT, true)
                rateIt(context)
            }
        }
    }

    private fun rateIt(context: Context) {
        val intent = Intent(context, RateItActivity::class.java)
        context.startActivity(intent)
    }
}
