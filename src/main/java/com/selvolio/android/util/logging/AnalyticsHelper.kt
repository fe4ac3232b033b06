/*
 * Sends named app events to Firebase Analytics and the Facebook app-events logger, and a
 * whitelisted subset of them to Amplitude. Each public method maps one user or VPN action to one
 * or two event-name constants and passes them, with optional string parameters, through the
 * private logEvent, which does nothing when the build fingerprint is "robolectric". Several
 * methods log a source-specific event followed by a generic one, so a total and a per-source
 * breakdown both exist. Installing the CA cert also sets an Amplitude user property and may send a
 * single Facebook achievement event, gated and then cleared through a Config flag.
 */
package com.selvolio.android.util.logging

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify
import com.selvolio.android.data.Config
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONException
import org.json.JSONObject

/**
 * A utility class that logs the same events to Firebase and Facebook, and a selected subset of
 * them to Amplitude.
 */
object AnalyticsHelper {

    /**
     * The string values, not the constant names, are what every backend receives. For example,
     * OPENED_APP sends "OPENED_MAIN_ACTIVITY", so renaming a constant is harmless, but editing a
     * value changes the reported event name.
     */
    private const val SHARE_TO_FACEBOOK = "SHARE_TO_FACEBOOK"
    private const val SHARE_TO_TWITTER = "SHARE_TO_TWITTER"
    private const val SHARE_GENERICALLY = "SHARE_GENERICALLY"
    private const val OPENED_APP = "OPENED_MAIN_ACTIVITY"
    private const val OPENED_SETTING = "OPENED_SETTINGS"
    private const val VPN_CONNECTED_TO_INTERNET = "USER_IS_CONNECTED_TO_INTERNET"
    private const val VPN_NOT_CONNECTED_TO_INTERNET = "USER_IS_NOT_CONNECTED_TO_INTERNET"
    private const val VPN_FRAGMENT_ENABLE_VPN = "VPN_FRAGMENT_ENABLE_VPN"
    private const val VPN_CONNECTION_ERROR = "VPN_CONNECTION_ERROR"
    private const val SETTINGS_RATE_IT = "SETTINGS_RATE_IT"
    private const val SETTINGS_SHARE = "SETTINGS_SHARE"
    private const val SETTINGS_CONTACT_US = "SETTINGS_CONTACT_US"
    private const val SETTINGS_DISABLE_VPN = "SETTINGS_DISABLE_VPN"
    private const val SETTINGS_PRIVACY = "SETTINGS_PRIVACY_POLICY"
    private const val SETTINGS_FAQ = "SETTINGS_FAQ"
    private const val NETWORK_AUTH_ERROR = "NETWORK_AUTH_ERROR"
    private const val NETWORK_PEER_AUTH_ERROR = "NETWORK_PEER_AUTH_ERROR"
    private const val NETWORK_LOOKUP_ERROR = "NETWORK_LOOKUP_ERROR"
    private const val NETWORK_UNREACHABLE_ERROR = "NETWORK_UNREACHABLE_ERROR"
    private const val NETWORK_GENERIC_ERROR = "NETWORK_GENERIC_ERROR"
    private const val LOLLIPOP_NULL_ERROR = "LOLLIPOP_NULL_ERROR"
    private const val UNSUPPORTED_VPN_DEVICE = "UNSUPPORTED_VPN_DEVICE"
    private const val COULD_NOT_REQUEST_VPN_ACCESS = "COULD_NOT_REQUEST_VPN_ACCESS"
    private const val FAILED_VPN_PREPARATION = "FAILED_VPN_PREPARATION"
    private const val CA_CERT_NOTIFICATION_SHOWN = "CA_CERT_NOTIFICATION_SHOWN"
    private const val VPN_DISABLED_NOTIFICATION_SHOWN = "VPN_DISABLED_NOTIFICATION_SHOWN"
    private const val CA_CERT_INSTALLED = "CA_CERT_INSTALLED"
    private const val CA_CERT_INSTALLATION_CANCELLED = "CA_CERT_INSTALLATION_CANCELLED"
    private const val CA_CERT_INSTALLER_OPENED = "CA_CERT_INSTALLER_OPENED"
    private const val CA_CERT_INSTALLER_FINISHED = "CA_CERT_INSTALLER_FINISHED"
    /**
     * These two are prefixes, not complete events. They are joined with a caller-supplied method,
     * so "CA_CERT_FINISHED_FROM_" + "SETTINGS" becomes "CA_CERT_FINISHED_FROM_SETTINGS". Their
     * text differs from the CA_CERT_INSTALLER_* values above.
     */
    private const val CA_CERT_INSTALLER_FINISHED_FROM = "CA_CERT_FINISHED_FROM_"
    private const val CA_CERT_INSTALLER_OPENED_FROM = "CA_CERT_OPENED_FROM_"
    private const val ANDROID_INSTALL = "ANDROID_INSTALL"
    private const val API_FIRST_INSTALL = "API_FIRST_INSTALL"
    private const val API_CA_CERT_INSTALL = "API_CA_CERT_INSTALL"
    private const val API_USER_STATISTICS = "API_USER_STATISTICS"
    /**
     * Each bare VPN_PAUSE_STARTED, VPN_PAUSE_FINISHED, VPN_REENABLED and VPN_DISABLED value is
     * logged right after its matching _FROM_ variant. The bare value therefore counts every
     * occurrence, whatever the source.
     */
    private const val VPN_PAUSE_STARTED = "VPN_PAUSE_STARTED"
    private const val VPN_PAUSE_STARTED_FROM_WIDGET = "VPN_PAUSE_STARTED_FROM_WIDGET"
    private const val VPN_PAUSE_STARTED_FROM_SETTINGS = "VPN_PAUSE_STARTED_FROM_SETTINGS"
    private const val VPN_PAUSE_STARTED_FROM_MAIN_UI = "VPN_PAUSE_STARTED_FROM_MAIN_UI"
    private const val VPN_PAUSE_FINISHED = "VPN_PAUSE_FINISHED"
    private const val VPN_PAUSE_FINISHED_FROM_WIDGET = "VPN_PAUSE_FINISHED_FROM_WIDGET"
    private const val VPN_PAUSE_FINISHED_FROM_SETTINGS = "VPN_PAUSE_FINISHED_FROM_SETTINGS"
    private const val VPN_PAUSE_FINISHED_FROM_MAIN_UI = "VPN_PAUSE_FINISHED_FROM_MAIN_UI"
    private const val VPN_PAUSE_EXPIRED = "VPN_PAUSE_EXPIRED"
    private const val VPN_REENABLED = "VPN_REENABLED"
    private const val VPN_REENABLED_FROM_LAUNCHER_SHORTCUT = "VPN_REENABLED_FROM_LAUNCHER_SHORTCUT"
    private const val VPN_REENABLED_FROM_MAIN_UI = "VPN_REENABLED_FROM_MAIN_UI"
    private const val VPN_REENABLED_FROM_NOTIFICATION = "VPN_REENABLED_FROM_NOTIFICATION"
    private const val VPN_REENABLED_FROM_SETTINGS = "VPN_REENABLED_FROM_SETTINGS"
    private const val VPN_DISABLED = "VPN_DISABLED"
    private const val VPN_DISABLED_FROM_SETTINGS = "VPN_DISABLED_FROM_SETTINGS"
    private const val VPN_REGION_CHANGED = "VPN_REGION_CHANGED"
    private const val VPN_FRAGMENT_SHARE = "VPN_FRAGMENT_SHARE"
    private const val VPN_FRAGMENT_INTERNET_DIALOG = "VPN_FRAGMENT_INTERNET_DIALOG"
    private const val VPN_WATCHDOG_RESTART = "VPN_WATCHDOG_RESTART"
    private const val VPN_WATCHDOG_OK = "VPN_WATCHDOG_OK"
    private const val PESKY_NOTIFICATION_CLEARED = "PESKY_NOTIFICATION_CLEARED"
    private const val PESKY_NOTIFICATION_STILL_INSTALLED = "PESKY_NOTIFICATION_STILL_INSTALLED"
    private const val OPENED_SPEED_TEST_UI = "OPENED_SPEED_TEST_UI"
    private const val OPENED_SECURITY_TEST_UI = "OPENED_SECURITY_TEST_UI"
    private const val OPENED_YOUTUBE_CHECKLIST_UI = "OPENED_YOUTUBE_CHECKLIST_UI"
    private const val START_REGION_SPEED_TEST = "START_REGION_SPEED_TEST"
    private const val FINISH_REGION_SPEED_TEST = "FINISH_REGION_SPEED_TEST"
    /**
     * The value here differs from the constant name ("IAP_BUTTON_SHOWN_ON_MAIN_UI"). None of the
     * IAP_ events appear in ENABLED_EVENTS.
     */
    private const val IAP_PURCHASE_BUTTON_SHOWN = "IAP_BUTTON_SHOWN_ON_MAIN_UI"
    private const val IAP_CLICKED_BUTTON_ON_MAIN_UI = "IAP_CLICKED_BUTTON_ON_MAIN_UI"
    private const val IAP_MADE_IT_TO_SECOND_TUTORIAL_PAGE = "IAP_MADE_IT_TO_SECOND_TUTORIAL_PAGE"
    private const val IAP_SELECTED_A_SUBSCRIPTION = "IAP_SELECTED_A_SUBSCRIPTION"
    private const val IAP_CANCELLED_PLAY_STORE_PROCESS = "IAP_CANCELLED_PLAY_STORE_PROCESS"
    private const val IAP_SUCCESSFULLY_MADE_PURCHASE = "IAP_SUCCESSFULLY_MADE_PURCHASE"
    private const val QUICK_LAUNCHED_APP = "QUICK_LAUNCHED_AN_APP"
    private const val QUICK_LAUNCHED_APP_FALLBACK = "QUICK_LAUNCHED_UNINSTALLED_APP_TO_FALLBACK_URL"
    private const val EDITED_QUICK_LAUNCH_LOCATIONS = "EDITED_QUICK_LAUNCH_TARGET_LOCATIONS"
    private const val ADDED_CUSTOM_QUICK_LAUNCH_TARGET = "ADDED_CUSTOM_QUICK_LAUNCH_TARGET"
    private const val DELETED_QUICK_LAUNCH_TARGET = "DELETED_QUICK_LAUNCH_TARGET"
    private const val RATE_IT_SHOWN = "RATE_IT_SHOWN"
    private const val RATE_IT_ON_STORE = "RATE_IT_ON_STORE_CLICKED"
    private const val UPDATE_NOTIFICATION = "UPDATE_NOTIFICATION"
    private const val UPDATE_NOTIFICATION_FAILED_INITIALIZATION = "UPDATE_NOTIFICATION_FAILED_INITIALIZATION"
    private const val YOUTUBE_FROM_LINK = "YOUTUBE_OPENED_FROM_LINK"
    private const val YOUTUBE_FROM_UI = "YOUTUBE_OPENED_FROM_UI"
    private const val GET_HELP_OPENED_MAIN_UI = "MELVINIA_OPENED_MAIN_UI"
    private const val GET_HELP_OPENED_SETTINGS = "MELVINIA_OPENED_SETTINGS"

    /**
     * Amplitude user-property key. caCertInstalled sets it to true, and no shown code ever sets it
     * back to false.
     */
    private const val PROPERTY_HAS_CA_CERT_INSTALLED = "has_installed_ca_cert"

    /**
     * Public tags meant for the method argument of caCertInstallerShown and
     * caCertInstallerFinished. Any other string becomes a new event name, because the argument is
     * appended to the event prefix as is.
     */
    const val CA_CERT_METHOD_NOTIFICATION = "NOTIFICATION"
    const val CA_CERT_METHOD_MAIN_ACTIVITY = "MAIN_ACTIVITY"
    const val CA_CERT_METHOD_SETTINGS = "SETTINGS"

    /**
     * One string key/value pair. It is written as a string into both the Amplitude JSON and the
     * Firebase/Facebook Bundle, so numeric values have to be formatted by the caller.
     */
    internal class EventParam(val key: String, val value: String)

    /**
     * A new AppEventsLogger is created on every call. Nothing is cached, and no logger is kept
     * between events.
     */
    private fun getFacebookLogger(context: Context): AppEventsLogger {
        return AppEventsLogger.newLogger(context)
    }

    /**
     * FirebaseAnalytics.getInstance returns the shared instance for the application, so calling it
     * per event gives the same logger each time.
     */
    private fun getFirebaseLogger(context: Context): FirebaseAnalytics {
        return FirebaseAnalytics.getInstance(context)
    }

    /**
     * Resolved once, on the first Amplitude-enabled event, through Kotlin's default synchronized
     * lazy. caCertInstalled calls Amplitude.getInstance() directly instead of going through this
     * field.
     */
    private val amplitudeLogger: AmplitudeClient by lazy { Amplitude.getInstance() }

    // Only these events are forwarded to Amplitude.
    private val ENABLED_EVENTS = listOf(
        VPN_FRAGMENT_ENABLE_VPN, VPN_CONNECTION_ERROR, OPENED_SETTING, ANDROID_INSTALL,
        API_FIRST_INSTALL, SETTINGS_DISABLE_VPN, CA_CERT_INSTALLED, CA_CERT_INSTALLATION_CANCELLED,
        VPN_PAUSE_STARTED, VPN_PAUSE_FINISHED, VPN_DISABLED, VPN_REGION_CHANGED,
        OPENED_SECURITY_TEST_UI, START_REGION_SPEED_TEST, QUICK_LAUNCHED_APP,
        RATE_IT_SHOWN, RATE_IT_ON_STORE, UPDATE_NOTIFICATION, UPDATE_NOTIFICATION_FAILED_INITIALIZATION,
        YOUTUBE_FROM_LINK, YOUTUBE_FROM_UI, GET_HELP_OPENED_MAIN_UI, GET_HELP_OPENED_SETTINGS,
        SETTINGS_CONTACT_US, VPN_CONNECTED_TO_INTERNET, VPN_NOT_CONNECTED_TO_INTERNET
    )
    /**
     * Every public method funnels through here. With no params, an empty JSONObject and an empty
     * Bundle are still sent. If two params share a key, the later value overwrites the earlier one
     * in both containers. The event always goes to Firebase and Facebook, and to Amplitude only
     * when its exact name is in ENABLED_EVENTS.
     */
    private fun logEvent(context: Context, eventName: String, vararg params: EventParam) {
        // When the fingerprint equals "robolectric", as it does under Robolectric tests, the
        // method returns before any SDK call and before the Log.v line.
        if (Build.FINGERPRINT == "robolectric") {
            return
        }
        // The parameters are collected twice: as JSON for Amplitude and as a Bundle for Firebase and
        // Facebook.
        val amplitudeParams = JSONObject()
        val firebaseParams = Bundle()
        // If put throws, the loop stops. Later parameters are then missing from both containers,
        // and the event is still sent below with whatever was gathered.
        try {
            for (param in params) {
                amplitudeParams.put(param.key, param.value)
                firebaseParams.putString(param.key, param.value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Firebase and Facebook receive the same Bundle instance.
        getFirebaseLogger(context).logEvent(eventName, firebaseParams)
        getFacebookLogger(context).logEvent(eventName, firebaseParams)
        // The lookup is an exact, case-sensitive match against the list. Names built from
        // prefixes, such as "CA_CERT_OPENED_FROM_SETTINGS", are never in it, so they stay out of
        // Amplitude.
        if (ENABLED_EVENTS.contains(eventName)) {
            amplitudeLogger.logEvent(eventName, amplitudeParams)
        }
        // Only the event name reaches logcat; parameter values are not printed.
        Log.v("AnalyticsHelper", eventName)
    }

    fun shareToFacebook(context: Context) {
        logEvent(context, SHARE_TO_FACEBOOK)
    }

    fun shareToTwitter(context: Context) {
        logEvent(context, SHARE_TO_TWITTER)
    }

    fun shareGenerically(context: Context) {
        logEvent(context, SHARE_GENERICALLY)
    }

    fun openedMainActivity(context: Context) {
        logEvent(context, OPENED_APP)
    }

    /**
     * OPENED_SETTINGS is in ENABLED_EVENTS, so this event reaches all three backends, unlike
     * openedMainActivity.
     */
    fun openedSettings(context: Context) {
        logEvent(context, OPENED_SETTING)
    }

    /**
     * Signals that the user is connected to the Internet.
     */
    fun vpnConnectedToInternet(context: Context) {
        logEvent(context, VPN_CONNECTED_TO_INTERNET)
    }

    /**
     * Signals that the user is not connected to the Internet.
     */
    fun vpnNotConnectedToInternet(context: Context) {
        logEvent(context, VPN_NOT_CONNECTED_TO_INTERNET)
    }

    /**
     * This event and vpnConnectionError both reach Amplitude. The share, dialog and watchdog
     * events that follow reach Firebase and Facebook only.
     */
    fun vpnFragmentEnableVpn(context: Context) {
        logEvent(context, VPN_FRAGMENT_ENABLE_VPN)
    }

    fun vpnConnectionError(context: Context) {
        logEvent(context, VPN_CONNECTION_ERROR)
    }

    fun vpnFragmentShare(context: Context) {
        logEvent(context, VPN_FRAGMENT_SHARE)
    }

    fun vpnFragmentInternetDialog(context: Context) {
        logEvent(context, VPN_FRAGMENT_INTERNET_DIALOG)
    }

    fun vpnWatchdogRestart(context: Context) {
        logEvent(context, VPN_WATCHDOG_RESTART)
    }

    fun vpnWatchdogOk(context: Context) {
        logEvent(context, VPN_WATCHDOG_OK)
    }

    fun settingsRateIt(context: Context) {
        logEvent(context, SETTINGS_RATE_IT)
    }

    fun settingsShare(context: Context) {
        logEvent(context, SETTINGS_SHARE)
    }

    /**
     * SETTINGS_CONTACT_US and SETTINGS_DISABLE_VPN are the only settings events forwarded to
     * Amplitude. Rate-it, share, privacy and FAQ are not.
     */
    fun settingsContactUs(context: Context) {
        logEvent(context, SETTINGS_CONTACT_US)
    }

    fun settingsDisableVpn(context: Context) {
        logEvent(context, SETTINGS_DISABLE_VPN)
    }

    fun privacyPolicy(context: Context) {
        logEvent(context, SETTINGS_PRIVACY)
    }

    fun faq(context: Context) {
        logEvent(context, SETTINGS_FAQ)
    }

    fun peskyNotificationCleared(context: Context) {
        logEvent(context, PESKY_NOTIFICATION_CLEARED)
    }

    fun peskyNotificationStillInstalled(context: Context) {
        logEvent(context, PESKY_NOTIFICATION_STILL_INSTALLED)
    }

    /**
     * None of the NETWORK_ or VPN-preparation failure events are in ENABLED_EVENTS, so they are
     * visible only in Firebase and Facebook.
     */
    fun networkAuthError(context: Context) {
        logEvent(context, NETWORK_AUTH_ERROR)
    }

    fun networkPeerAuthError(context: Context) {
        logEvent(context, NETWORK_PEER_AUTH_ERROR)
    }

    fun networkLookupError(context: Context) {
        logEvent(context, NETWORK_LOOKUP_ERROR)
    }

    fun networkUnreachableError(context: Context) {
        logEvent(context, NETWORK_UNREACHABLE_ERROR)
    }

    fun networkGenericError(context: Context) {
        logEvent(context, NETWORK_GENERIC_ERROR)
    }

    fun lollipopNullError(context: Context) {
        logEvent(context, LOLLIPOP_NULL_ERROR)
    }

    fun unsupportedVpnDevice(context: Context) {
        logEvent(context, UNSUPPORTED_VPN_DEVICE)
    }

    fun couldNotRequestVpnAccess(context: Context) {
        logEvent(context, COULD_NOT_REQUEST_VPN_ACCESS)
    }

    fun failedVpnPreparation(context: Context) {
        logEvent(context, FAILED_VPN_PREPARATION)
    }

    fun caCertNotificationShown(context: Context) {
        logEvent(context, CA_CERT_NOTIFICATION_SHOWN)
    }

    fun vpnDisabledNotificationShown(context: Context) {
        logEvent(context, VPN_DISABLED_NOTIFICATION_SHOWN)
    }

    /**
     * Logs two events in sequence: the generic opener, then the prefixed one. For example, passing
     * CA_CERT_METHOD_NOTIFICATION yields "CA_CERT_INSTALLER_OPENED" and then
     * "CA_CERT_OPENED_FROM_NOTIFICATION", neither of which reaches Amplitude.
     */
    fun caCertInstallerShown(context: Context, method: String) {
        logEvent(context, CA_CERT_INSTALLER_OPENED)
        logEvent(context, CA_CERT_INSTALLER_OPENED_FROM + method)
    }

    /**
     * Same two-step pattern as caCertInstallerShown. With CA_CERT_METHOD_MAIN_ACTIVITY, the second
     * event is "CA_CERT_FINISHED_FROM_MAIN_ACTIVITY".
     */
    fun caCertInstallerFinished(context: Context, method: String) {
        logEvent(context, CA_CERT_INSTALLER_FINISHED)
        logEvent(context, CA_CERT_INSTALLER_FINISHED_FROM + method)
    }

    /**
     * true logs CA_CERT_INSTALLED, then tries the Facebook achievement, then sets the Amplitude
     * user property. false logs only CA_CERT_INSTALLATION_CANCELLED. Both names are in
     * ENABLED_EVENTS, so either outcome reaches Amplitude.
     */
    fun caCertInstalled(context: Context, certInstalled: Boolean) {
        logEvent(context, if (certInstalled) CA_CERT_INSTALLED else CA_CERT_INSTALLATION_CANCELLED)
        if (certInstalled) {
            sendCaCertEnabledEventToFacebook(context)
            // Identify().set marks the current Amplitude user with has_installed_ca_cert = true.
            // Repeated installs simply set the same value again.
            val propertyUpdate = Identify().set(PROPERTY_HAS_CA_CERT_INSTALLED, true)
            Amplitude.getInstance().identify(propertyUpdate)
        }
    }

    /**
     * ANDROID_INSTALL and API_FIRST_INSTALL are forwarded to Amplitude. API_CA_CERT_INSTALL and
     * API_USER_STATISTICS are not.
     */
    fun androidInstall(context: Context) {
        logEvent(context, ANDROID_INSTALL)
    }

    fun apiFirstInstall(context: Context) {
        logEvent(context, API_FIRST_INSTALL)
    }

    fun apiCaCertInstall(context: Context) {
        logEvent(context, API_CA_CERT_INSTALL)
    }

    fun apiUserStatistics(context: Context) {
        logEvent(context, API_USER_STATISTICS)
    }

    /**
     * Source event first, then the generic VPN_PAUSE_STARTED. A widget pause therefore produces
     * two Firebase events and two Facebook events but only one Amplitude event, because only the
     * generic name is whitelisted.
     */
    fun vpnPausedFromWidget(context: Context) {
        logEvent(context, VPN_PAUSE_STARTED_FROM_WIDGET)
        logEvent(context, VPN_PAUSE_STARTED)
    }

    fun vpnPausedFromSettings(context: Context) {
        logEvent(context, VPN_PAUSE_STARTED_FROM_SETTINGS)
        logEvent(context, VPN_PAUSE_STARTED)
    }

    fun vpnPausedFromMainUi(context: Context) {
        logEvent(context, VPN_PAUSE_STARTED_FROM_MAIN_UI)
        logEvent(context, VPN_PAUSE_STARTED)
    }

    fun vpnPauseFinishedFromWidget(context: Context) {
        logEvent(context, VPN_PAUSE_FINISHED_FROM_WIDGET)
        logEvent(context, VPN_PAUSE_FINISHED)
    }

    fun vpnPauseFinishedFromSettings(context: Context) {
        logEvent(context, VPN_PAUSE_FINISHED_FROM_SETTINGS)
        logEvent(context, VPN_PAUSE_FINISHED)
    }

    fun vpnPauseFinishedMainUi(context: Context) {
        logEvent(context, VPN_PAUSE_FINISHED_FROM_MAIN_UI)
        logEvent(context, VPN_PAUSE_FINISHED)
    }

    /**
     * An expiry is also counted as VPN_PAUSE_FINISHED. The Amplitude total of finished pauses
     * therefore includes expirations as well as manual resumes from the widget, settings or main
     * UI.
     */
    fun vpnPauseExpired(context: Context) {
        logEvent(context, VPN_PAUSE_EXPIRED)
        logEvent(context, VPN_PAUSE_FINISHED)
    }

    /**
     * VPN_DISABLED reaches Amplitude, while VPN_DISABLED_FROM_SETTINGS does not.
     * settingsDisableVpn logs a separate, Amplitude-enabled event of its own.
     */
    fun vpnDisabledFromSettings(context: Context) {
        logEvent(context, VPN_DISABLED_FROM_SETTINGS)
        logEvent(context, VPN_DISABLED)
    }

    /**
     * Neither VPN_REENABLED nor any _FROM_ variant is in ENABLED_EVENTS, so no re-enable method
     * sends anything to Amplitude.
     */
    fun vpnReenabledFromSettings(context: Context) {
        logEvent(context, VPN_REENABLED_FROM_SETTINGS)
        logEvent(context, VPN_REENABLED)
    }

    fun vpnReenabledFromMainUi(context: Context) {
        logEvent(context, VPN_REENABLED_FROM_MAIN_UI)
        logEvent(context, VPN_REENABLED)
    }

    /**
     * Despite "Enabled" in the method name, this logs the same REENABLED pair as the other
     * re-enable methods, using the launcher-shortcut source.
     */
    fun vpnEnabledFromLauncherShortcut(context: Context) {
        logEvent(context, VPN_REENABLED_FROM_LAUNCHER_SHORTCUT)
        logEvent(context, VPN_REENABLED)
    }

    fun vpnReenabledFromNotification(context: Context) {
        logEvent(context, VPN_REENABLED_FROM_NOTIFICATION)
        logEvent(context, VPN_REENABLED)
    }

    /**
     * The three parameters are sent under fixed keys. Because VPN_REGION_CHANGED is whitelisted,
     * the location, old_region and new_region values reach all three backends, for example
     * {change_from_ui_component=location, old_region=oldRegion, new_region=newRegion}.
     */
    fun updateVpnRegion(context: Context,
                        location: String,
                        oldRegion: String,
                        newRegion: String) {
        logEvent(
            context, VPN_REGION_CHANGED,
            EventParam("change_from_ui_component", location),
            EventParam("old_region", oldRegion),
            EventParam("new_region", newRegion)
        )
    }

    /**
     * Of the three test screens, only the security test UI event reaches Amplitude.
     */
    fun openedSecurityTestUi(context: Context) {
        logEvent(context, OPENED_SECURITY_TEST_UI)
    }

    fun openedYoutubeChecklistUi(context: Context) {
        logEvent(context, OPENED_YOUTUBE_CHECKLIST_UI)
    }

    fun openedSpeedTestUi(context: Context) {
        logEvent(context, OPENED_SPEED_TEST_UI)
    }

    /**
     * START_REGION_SPEED_TEST is whitelisted, but FINISH_REGION_SPEED_TEST is not. The
     * fastest_region parameter is therefore never sent to Amplitude.
     */
    fun startSpeedTest(context: Context) {
        logEvent(context, START_REGION_SPEED_TEST)
    }

    fun finishSpeedTest(context: Context, fastestRegion: String) {
        logEvent(context, FINISH_REGION_SPEED_TEST, EventParam("fastest_region", fastestRegion))
    }

    fun iapButtonShownOnMainUi(context: Context) {
        logEvent(context, IAP_PURCHASE_BUTTON_SHOWN)
    }

    fun iapButtonClickedOnMainUi(context: Context) {
        logEvent(context, IAP_CLICKED_BUTTON_ON_MAIN_UI)
    }

    fun iapMadeItToSecondTutorialPage(context: Context) {
        logEvent(context, IAP_MADE_IT_TO_SECOND_TUTORIAL_PAGE)
    }

    /**
     * product_id and reason go to Firebase and Facebook only, since the IAP events are not
     * whitelisted.
     */
    fun iapSelectedASubscription(context: Context, productId: String) {
        logEvent(context, IAP_SELECTED_A_SUBSCRIPTION, EventParam("product_id", productId))
    }

    fun iapCancelledPlayStoreProcess(context: Context, reason: String) {
        logEvent(context, IAP_CANCELLED_PLAY_STORE_PROCESS, EventParam("reason", reason))
    }

    fun iapSuccessfullyMadePurchase(context: Context, productId: String) {
        logEvent(context, IAP_SUCCESSFULLY_MADE_PURCHASE, EventParam("product_id", productId))
    }

    /**
     * QUICK_LAUNCHED_APP reaches Amplitude with package_name. The fallback, edit, add and delete
     * quick-launch events stay in Firebase and Facebook.
     */
    fun quickLaunch(context: Context, packageName: String) {
        logEvent(context, QUICK_LAUNCHED_APP, EventParam("package_name", packageName))
    }

    fun quickLaunchToFallback(context: Context, packageName: String, fallbackUrl: String) {
        logEvent(
            context, QUICK_LAUNCHED_APP_FALLBACK,
            EventParam("package_name", packageName),
            EventParam("fallback_url", fallbackUrl)
        )
    }

    fun editedQuickLaunchLocations(context: Context) {
        logEvent(context, EDITED_QUICK_LAUNCH_LOCATIONS)
    }

    fun addedCustomQuickLaunchTarget(context: Context, packageName: String) {
        logEvent(context, ADDED_CUSTOM_QUICK_LAUNCH_TARGET, EventParam("package_name", packageName))
    }

    fun deletedQuickLaunchTarget(context: Context, packageName: String) {
        logEvent(context, DELETED_QUICK_LAUNCH_TARGET, EventParam("package_name", packageName))
    }

    /**
     * From here to getHelpOpenedSettings, every event is in ENABLED_EVENTS and so reaches all
     * three backends.
     */
    fun rateItShown(context: Context) {
        logEvent(context, RATE_IT_SHOWN)
    }

    fun rateItClicked(context: Context) {
        logEvent(context, RATE_IT_ON_STORE)
    }

    fun updateNotification(context: Context) {
        logEvent(context, UPDATE_NOTIFICATION)
    }

    fun updateNotificationFailedToInitialize(context: Context) {
        logEvent(context, UPDATE_NOTIFICATION_FAILED_INITIALIZATION)
    }

    fun youtubeOpenedFromLink(context: Context) {
        logEvent(context, YOUTUBE_FROM_LINK)
    }

    fun youtubeOpenedFromUi(context: Context) {
        logEvent(context, YOUTUBE_FROM_UI)
    }

    fun getHelpOpenedMainUI(context: Context) {
        logEvent(context, GET_HELP_OPENED_MAIN_UI)
    }

    fun getHelpOpenedSettings(context: Context) {
        logEvent(context, GET_HELP_OPENED_SETTINGS)
    }

    /**
     * Bypasses logEvent. The Facebook event therefore skips the robolectric check, Firebase and
     * Amplitude, and it is not written to logcat under its own name.
     */
    private fun sendCaCertEnabledEventToFacebook(context: Context) {
        // Sent only while the Facebook level-up flag is set; the flag is cleared afterwards.
        if (Config.getInstance(context).facebookLevelUpNotification) {
            // The Bundle carries the CA_CERT_INSTALLED value as the fb_description of a
            // "fb_mobile_achievement_unlocked" event.
            val params = Bundle()
            params.putString("fb_description", CA_CERT_INSTALLED)
            getFacebookLogger(context)
                .logEvent("fb_mobile_achievement_unlocked", params)
            // Record that we sent the notification.
            Config.getInstance(context).write(context, Config.KEY_FACEBOOK_LEVEL_UP_NOTIFICATION, false)
            // The flag was written false just before this line. Later successful installs skip
            // this block until something sets the flag again.
            Log.v("AnalyticsHelper", "Notifying Facebook of successful CA cert installation.")
        }
    }
}
