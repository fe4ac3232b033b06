/*
 * Checks that buildDynamicShortcuts publishes exactly one shortcut, chosen by the stored VPN flag.
 * With vpn_enabled false it is the enable shortcut carrying START_VPN_URI; with true it is the
 * pause shortcut aimed at PauseVpnActivity. pause_expiration is zeroed first so no pause is
 * active.
 */
package com.selvolio.android.util

import android.content.pm.ShortcutManager
import android.net.Uri
import com.selvolio.android.data.Config
import com.selvolio.android.ui.PauseVpnActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DynamicShortcutUtilsTest {
    @Test fun theShortcutStartsTheVpnWhenOffAndPausesItWhenOn() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(ShortcutManager::class.java)!!
        Config.getInstance(app).write(app, "pause_expiration", 0)

        Config.getInstance(app).write(app, "vpn_enabled", false)
        DynamicShortcutUtils(app).buildDynamicShortcuts()
        // single() fails on zero or several shortcuts.
        val enable = manager.dynamicShortcuts.single()
        assertEquals(DynamicShortcutUtils.ENABLE_SHORTCUT_ID, enable.id)
        assertEquals(Uri.parse(DynamicShortcutUtils.START_VPN_URI), enable.intent!!.data)

        Config.getInstance(app).write(app, "vpn_enabled", true)
        DynamicShortcutUtils(app).buildDynamicShortcuts()
        // The second build must replace the enable shortcut rather than add to it.
        val pause = manager.dynamicShortcuts.single()
        assertEquals(DynamicShortcutUtils.PAUSE_SHORTCUT_ID, pause.id)
        assertEquals(PauseVpnActivity::class.java.name, pause.intent!!.component!!.className)
    }
}
