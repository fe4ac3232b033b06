/*
 * Covers the YouTube flow: links handled by YoutubeActivity, the BlockYoutubeChecklistActivity
 * that holds them back until ready, and the two ways a ready link is opened. The state helper sets
 * the three conditions the checklist reads: the VPN flag in Config, the app's certificate in
 * AndroidCaStore, and whether the YouTube package is installed in the shadow package manager. Each
 * test then builds activities from the intents the previous one started, popping them off the
 * application's queue with nextStarted.
 */
package com.selvolio.android.ui.youtube

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.security.KeyChain
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsService
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.util.CertificateManager
import com.selvolio.device.AndroidCaStore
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import saschpe.android.customtabs.WebViewActivity

@RunWith(RobolectricTestRunner::class)
class YoutubeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val link = "https://www.youtube.com/watch?v=abc"

    /**
     * The certificate and package are only ever added here, so each test relies on starting from a
     * fresh environment.
     */
    private fun state(vpnOn: Boolean, certInstalled: Boolean, youtubeApp: Boolean) {
        Config.getInstance(app).write(app, Config.KEY_VPN_ON, vpnOn)
        if (certInstalled) AndroidCaStore.install(Intent().putExtra(KeyChain.EXTRA_CERTIFICATE,
                CertificateManager.getInstance(app).certificate.encoded))
        if (youtubeApp) shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.youtube"
            // The package is marked enabled so the package manager reports it as an enabled app.
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.youtube"; enabled = true }
        })
    }

    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun theChecklistShowsTheRealStateAndItsStepsAct() {
        state(vpnOn = false, certInstalled = true, youtubeApp = true)
        val activity = Robolectric.buildActivity(BlockYoutubeChecklistActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.actionTurnOnVpn.visibility)
        // With YouTube installed and the VPN off, those two steps show; the certificate step is
        // hidden because the certificate is installed.
        assertEquals(View.VISIBLE, activity.actionDisableYoutube.visibility)
        assertEquals(View.GONE, activity.actionInstallCerts.visibility)

        activity.buttonLaunchYouTube.performClick() // not ready: a toast, nothing opens
        assertEquals(app.getString(R.string.core_youtube_launch_alert), ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())

        activity.actionDisableYoutube.performClick()
        val tutorial = Robolectric.buildActivity(DisableYoutubeTutorialActivity::class.java, nextStarted()).setup().get()
        // The tutorial's youtubePlayer view must show this fixed text.
        assertEquals("youtube.com/watch?v=vvijO8_7KwQ&t=0", tutorial.findViewById<TextView>(R.id.youtubePlayer)!!.text.toString())

        ShadowVpnService.setPrepareResult(null) // the user has given VPN consent
        // With consent already given, the tap turns the VPN on directly and its step hides.
        activity.actionTurnOnVpn.performClick()
        assertTrue(Config.getInstance(app).isVpnOn)
        assertEquals(View.GONE, activity.actionTurnOnVpn.visibility)
    }

    @Test
    fun theLaunchButtonOpensTheLinkInACustomTabWhenAllIsSet() {
        state(vpnOn = true, certInstalled = true, youtubeApp = false)
        // Registers a service under a made-up package that answers the custom tabs connection
        // action, so a lookup for a custom tabs browser finds one.
        val browser = ComponentName("org.browser", "org.browser.TabsService")
        shadowOf(app.packageManager).addServiceIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForService(browser, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        val checklist = Robolectric.buildActivity(BlockYoutubeChecklistActivity::class.java,
                Intent(app, BlockYoutubeChecklistActivity::class.java).putExtra(BlockYoutubeChecklistActivity.ARG_URL, link)).setup().get()
        // With everything set and a URL passed in, the button reads the play label.
        assertEquals(app.getString(R.string.core_youtube_play_video), checklist.buttonLaunchYouTube.text.toString())

        checklist.buttonLaunchYouTube.performClick()
        // The checklist starts YoutubeActivity, which must start the tab intent and finish.
        val youtube = Robolectric.buildActivity(YoutubeActivity::class.java, nextStarted()).setup().get()
        val tab = nextStarted()
        // The tab intent targets the registered package and carries the link as its data.
        assertEquals("org.browser", tab.`package`)
        assertEquals(link, tab.dataString)
        assertTrue(youtube.isFinishing)
    }

    @Test
    fun withoutACustomTabsBrowserTheLaunchShowsTheLinkInTheWebView() {
        state(vpnOn = true, certInstalled = true, youtubeApp = false)
        val checklist = Robolectric.buildActivity(BlockYoutubeChecklistActivity::class.java,
                Intent(app, BlockYoutubeChecklistActivity::class.java).putExtra(BlockYoutubeChecklistActivity.ARG_URL, link)).setup().get()
        checklist.buttonLaunchYouTube.performClick()
        // With no custom tabs service registered, YoutubeActivity must start WebViewActivity
        // instead.
        Robolectric.buildActivity(YoutubeActivity::class.java, nextStarted()).setup()
        val page = nextStarted()
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()
        // The WebView is the first child of the content view; its shadow records the last loaded
        // URL.
        val view = (web.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView)
        assertEquals(link, shadowOf(view).lastLoadedUrl)
        assertNull(nextStarted()) // nothing is handed back to YoutubeActivity
    }

    @Test
    fun aYoutubeLinkOpensTheAppWhichSendsItToTheChecklistUntilAllIsSet() {
        state(vpnOn = false, certInstalled = true, youtubeApp = false)
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest must list YoutubeActivity among the handlers of browsable VIEW intents for
        // this link.
        val handlers = app.packageManager.queryIntentActivities(view, 0).map { it.activityInfo.name }
        assertTrue(handlers.contains(YoutubeActivity::class.java.name))

        val youtube = Robolectric.buildActivity(YoutubeActivity::class.java, view).setup().get()
        val checklist = nextStarted()
        assertEquals(BlockYoutubeChecklistActivity::class.java.name, checklist.component!!.className)
        // The original link is passed on to the checklist as ARG_URL.
        assertEquals(link, checklist.getStringExtra(BlockYoutubeChecklistActivity.ARG_URL))
        assertTrue(youtube.isFinishing)

        Robolectric.buildActivity(YoutubeActivity::class.java).setup() // from the app: the default page
        // Without a link, no ARG_URL extra is passed on.
        assertFalse(nextStarted().hasExtra(BlockYoutubeChecklistActivity.ARG_URL))
    }
}
