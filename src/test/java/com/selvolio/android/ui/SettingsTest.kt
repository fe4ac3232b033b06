/*
 * Exercises SettingsActivity through its preference list, as a user would. open builds the
 * activity and idles the main looper, prefs reads the Preference objects out of the ListView
 * adapter, and click finds an entry by key and performs an item click at its position. Effects are
 * then read from the application's queues of started activities and services, from Config and from
 * the default shared preferences. One test runs under its own application class to get the
 * ad-block build's extra switch.
 */
package com.selvolio.android.ui

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.preference.Preference
import android.preference.PreferenceManager
import android.preference.SwitchPreference
import android.provider.Settings
import android.view.View
import android.widget.ListView
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.host.HostedApplication
import com.selvolio.android.logic.CharonVpnService
import com.selvolio.android.util.TimeUtils
import com.melvinia.beacon.ui.BeaconActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

/** An ad-block build sold outside Google Play: its settings carry the YouTube launcher switch. */
class AdblockBuildOutsidePlay : HostedApplication() {
    /**
     * Used only through the RobolectricConfig annotation on the launcher test. The other tests run
     * with the default application, where the YouTube entry is absent.
     */
    override val isAdblock = true
    override val isOutsideGooglePlay = true
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each use calls Config.getInstance again.
     */
    private val config get() = Config.getInstance(app)

    @Test
    fun theSettingsTabOpensTheScreenWithItsPreferences() {
        config.write(app, "vpn_enabled", false) // so the main screen doesn't connect by itself
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_settings)!!.performClick()
        // Drains every activity the tab started, picks the SettingsActivity intent and builds the
        // screen from it.
        val settings = open(startedActivities().first { it.component!!.className == SettingsActivity::class.java.name })

        val titles = prefs(settings).map { it.title.toString() }
        // Passing titles.toString() as the message prints the whole list when an entry is missing.
        assertTrue(titles.toString(), titles.containsAll(listOf("VPN", "Enable test double", "Pause test double",
            "Install the certificate to block more ads", "Allow push notifications", "Hide the VPN notification",
            "FAQ", "Contact us", "Privacy policy", "Share", "Rate our app", "Account id", "Version", "Debug")))
        assertFalse(titles.contains("YouTube")) // not an ad-block build
        assertEquals("1.0", prefs(settings).first { it.key == "version" }.summary)
    }

    @Test
    fun itsEntriesOpenTheirScreens() {
        val settings = open()
        click(settings, "install_certs")
        assertEquals(InstallCaCertActivity::class.java.name, nextStarted().component!!.className)
        // Because click idles the looper, each tap's intent is queued before the next tap, so
        // nextStarted pops them in tap order.
        click(settings, "faq")
        assertEquals("com.melvinia.beacon.internal.domain.config.BeaconConfigActivity", nextStarted().component!!.className)
        click(settings, "contact")
        assertTrue(nextStarted().hasExtra(BeaconActivity.BEACON_SCREEN_KEY))
        click(settings, "privacy")
        assertEquals("no privacy", nextStarted().getStringExtra("url"))
        click(settings, "rate_our_app")
        assertEquals("market://details?id=com.selvolio.android", nextStarted().dataString)

        // Hiding the VPN notification needs Do Not Disturb access: the entry asks for it and goes once granted.
        click(settings, "core_pref_block_vpn_notification")
        val request = nextStarted()
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, request.action)
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .setNotificationPolicyAccessGranted(true)
        // The result is RESULT_CANCELED, yet the entry must disappear. The removal therefore
        // follows the granted access, not the result code.
        shadowOf(settings).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertNull(fragment(settings).findPreference("core_pref_block_vpn_notification"))
    }

    @Test
    fun theEnableSwitchTurnsTheVpnOffEndingThePauseAndBackOn() {
        ShadowVpnService.setPrepareResult(null) // the user has given VPN consent
        config.write(app, "vpn_enabled", true)
        // The pause ends 600 seconds from now, so the pause switch starts checked.
        config.write(app, "pause_expiration", TimeUtils.currentTimeInSeconds() + 600)
        val settings = open()
        val enable = fragment(settings).findPreference("core_pref_enable") as SwitchPreference
        val pause = fragment(settings).findPreference("core_pref_pause") as SwitchPreference
        assertTrue(enable.isChecked && pause.isChecked)

        click(settings, "core_pref_enable")
        // Turning the VPN off must send a service intent carrying DISCONNECT_VPN, clear the pause
        // to 0 and uncheck both switches.
        assertTrue(startedServices().any { it.getBooleanExtra("DISCONNECT_VPN", false) })
        assertFalse(config.isVpnOn)
        assertEquals(0, config.pauseExpiration)
        assertFalse(enable.isChecked || pause.isChecked)

        click(settings, "core_pref_enable")
        // The second tap must start CharonVpnService without the disconnect extra and check the
        // enable switch again.
        assertTrue(startedServices().any {
            it.component?.className == CharonVpnService::class.java.name && !it.hasExtra("DISCONNECT_VPN") })
        assertTrue(config.isVpnOn && enable.isChecked)
    }

    @Test
    fun thePauseSwitchResumesAPausedVpn() {
        ShadowVpnService.setPrepareResult(null)
        config.write(app, "pause_expiration", TimeUtils.currentTimeInSeconds() + 600)
        val settings = open()
        // Tapping the checked pause switch ends the pause: the expiration becomes 0, the summary
        // offers to pause again and the service is started.
        click(settings, "core_pref_pause")

        val pause = fragment(settings).findPreference("core_pref_pause") as SwitchPreference
        assertEquals(0, config.pauseExpiration)
        assertFalse(pause.isChecked)
        assertEquals("Tap to pause test double", pause.summary)
        assertTrue(startedServices().any { it.component?.className == CharonVpnService::class.java.name })
    }

    @Test
    fun thePushSwitchStoresTheFlag() {
        val settings = open()
        click(settings, "allow_push_notifications")
        assertTrue(config.allowPushNotifications)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("allow_push_notifications", false))
        // A second tap clears Config's flag; only Config is checked after this tap.
        click(settings, "allow_push_notifications")
        assertFalse(config.allowPushNotifications)
    }

    @Test
    @RobolectricConfig(application = AdblockBuildOutsidePlay::class)
    fun theLauncherIconSwitchTogglesTheYoutubeLauncher() {
        ShadowBuild.setFingerprint("device") // the app's own resource values, not the Robolectric stub
        val settings = open()
        // The launcher is found by this fixed class name. Each tap flips it between
        // COMPONENT_ENABLED_STATE_ENABLED and DISABLED, and enabling also shows a toast.
        val launcher = ComponentName(app, "com.selvolio.android.Launcher")
        click(settings, "core_pref_youtube_launcher_icon")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(launcher))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("It may take a minute"))
        click(settings, "core_pref_youtube_launcher_icon")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(launcher))
    }

    private fun open(intent: Intent = Intent(app, SettingsActivity::class.java)): SettingsActivity {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle() // the state service binds, the list fills
        return activity
    }

    /**
     * The fragment is looked up by tag on the platform fragment manager, since these are
     * android.preference entries.
     */
    private fun fragment(activity: SettingsActivity) =
        activity.fragmentManager.findFragmentByTag(SettingsActivity.FRAGMENT_TAG) as SettingsFragment

    private fun prefs(activity: SettingsActivity): List<Preference> {
        val adapter = activity.findViewById<ListView>(android.R.id.list)!!.adapter
        // Every adapter item is cast to Preference. Indices match list positions, which click
        // relies on.
        return (0 until adapter.count).map { adapter.getItem(it) as Preference }
    }

    /** Taps the entry with this key in the list, as the user does. */
    private fun click(activity: SettingsActivity, key: String) {
        val list = activity.findViewById<ListView>(android.R.id.list)!!
        val position = prefs(activity).indexOfFirst { it.key == key }
        list.performItemClick(null, position, list.adapter.getItemId(position))
        // Runs work posted by the click before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startedActivities() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Returns null once the queue is empty.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.toList()
}
