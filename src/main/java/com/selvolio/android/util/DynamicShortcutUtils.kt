/*
 * Publishes a single launcher shortcut that reflects the VPN state read from Config. It offers
 * enable when the VPN is off, pause when it is on and running, and unpause when it is on but
 * paused. buildDynamicShortcuts picks the intent, label and icon, then hands the built shortcut to
 * the lazily obtained ShortcutManager. Icons are drawn by generateBitmap and wrapped by
 * createIcon, as an adaptive icon on API 26 and above or a circle-clipped bitmap below that.
 * Nothing here watches Config, so buildDynamicShortcuts must be called again after each state
 * change.
 */
package com.selvolio.android.util

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import androidx.annotation.DrawableRes
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.ui.PauseVpnActivity
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck

class DynamicShortcutUtils(private val context: Context, private val config: Config) {

    /**
     * Resolved on first use, which only happens after buildDynamicShortcuts has passed its API 25
     * check.
     */
    private val manager: ShortcutManager by lazy {
        context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
    }

    companion object {
        val ENABLE_SHORTCUT_ID = "shortcut-enable"
        /**
         * Both VPN-on cases share this id, so switching between pause and unpause updates one
         * shortcut in place rather than adding a second.
         */
        val PAUSE_SHORTCUT_ID = "shortcut-pause"
        val START_VPN_URI = "https://vpn-app.example/enable"
    }

    constructor(context: Context) : this(context, Config.getInstance(context))

    fun buildDynamicShortcuts() {
        // Below API 25 there is no shortcut service, so nothing is published.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || context.packageName == null) return
        val shortcut: ShortcutInfo.Builder
        val categories = HashSet<String>()
        categories.add("android.shortcut.conversation")
        val pm = context.packageManager

        if (config.isVpnOn) {
            // Paused: the shortcut reuses the app's own launch intent with START_VPN_URI as its
            // data to resume the VPN.
            if (VpnPauseExpirationCheck.isPaused(config)) {
                val startVpnIntent = pm.getLaunchIntentForPackage(context.packageName)
                startVpnIntent.data = Uri.parse(START_VPN_URI)

                shortcut =
                    ShortcutInfo.Builder(context, PAUSE_SHORTCUT_ID)
                        .setShortLabel(context.getString(R.string.core_shortcut_unpause_vpn))
                        .setIcon(getIcon(R.drawable.core_ic_shortcut_play))
                        .setIntent(startVpnIntent)
            } else {
                val pauseIntent = Intent(context, PauseVpnActivity::class.java)
                pauseIntent.action = Intent.ACTION_VIEW

                shortcut =
                    ShortcutInfo.Builder(context, PAUSE_SHORTCUT_ID)
                        .setShortLabel(context.getString(R.string.core_shortcut_pause_vpn))
                        .setIcon(getIcon(R.drawable.core_ic_shortcut_pause))
                        .setIntent(pauseIntent)
            }
        } else {
            val enableIntent = pm.getLaunchIntentForPackage(context.packageName)
            enableIntent.data = Uri.parse(START_VPN_URI)

            shortcut =
                ShortcutInfo.Builder(context, ENABLE_SHORTCUT_ID)
                    .setShortLabel(context.getString(R.string.core_shortcut_enable_vpn))
                    .setIcon(getIcon(R.drawable.core_ic_shortcut_enable_vpn))
                    .setIntent(enableIntent)
        }

        try {
            val shortcuts = listOf(shortcut.setRank(1).setCategories(categories).build())
            // Assigning dynamicShortcuts replaces every previously published dynamic shortcut with
            // this one-element list; any exception from building or publishing is caught and
            // dropped without logging.
            manager.dynamicShortcuts = shortcuts
        } catch (e: Exception) {
        }
    }

    /**
     * Returns null below API 23, so the shortcut is built without a custom icon there.
     */
    private fun getIcon(@DrawableRes res: Int): Icon? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            createIcon(generateBitmap(res))
        } else {
            null
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createIcon(bitmap: Bitmap): Icon {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Icon.createWithAdaptiveBitmap(bitmap)
        } else {
            Icon.createWithBitmap(clipToCircle(bitmap))
        }
    }

    /**
     * Draws the decoded drawable at its natural size in the top-left corner of a square filled
     * with a fixed background color. The side is 72dp, for example 144 px at density 2.0. If
     * allocation throws, such as from running out of memory, a half-size square of 72 px is used
     * instead.
     */
    private fun generateBitmap(@DrawableRes res: Int): Bitmap {
        val iconBitmap = BitmapFactory.decodeResource(context.resources, res)
        val backgroundColor = Color.parseColor("#f5f5f5")
        val maxAdaptiveSize = 72.dpToPx(context)

        var bitmap: Bitmap
        try {
            bitmap = Bitmap.createBitmap(maxAdaptiveSize, maxAdaptiveSize, Bitmap.Config.ARGB_8888)
        } catch (error: Throwable) {
            // Fallback to smaller bitmap.
            bitmap =
                Bitmap.createBitmap(
                    maxAdaptiveSize / 2,
                    maxAdaptiveSize / 2,
                    Bitmap.Config.ARGB_8888
                )
        }

        val canvas = Canvas(bitmap)
        canvas.drawColor(backgroundColor)
        canvas.drawBitmap(iconBitmap, 0f, 0f, Paint())

        return bitmap
    }

    /**
     * Recycles the input bitmap after copying it through a circular clip path, so callers must use
     * only the returned bitmap.
     */
    private fun clipToCircle(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height

        val clip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val path = Path()
        path.addCircle(
            (width / 2).toFloat(),
            (height / 2).toFloat(),
            Math.min(width, height / 2).toFloat(),
            Path.Direction.CCW
        )

        val canvas = Canvas(clip)
        canvas.clipPath(path)
        canvas.drawBitmap(bitmap, 0f, 0f, null)

        bitmap.recycle()
        return clip
    }
}
