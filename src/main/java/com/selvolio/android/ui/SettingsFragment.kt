/*
 * Builds the settings screen from R.xml.core_settings, then trims and wires it at runtime.
 * onCreate removes preferences that do not apply to the current build flags, SDK level,
 * certificate state, YouTube launch state and subscription expiry, and attaches click or change
 * listeners to the rest. Clicking the notification-block preference opens the system notification
 * policy access screen with request code NOTIFICATION_ACCESS_RESULT, and onActivityResult removes
 * that preference once access is granted. The activity field is set in onCreate and shared by
 * listeners and the result handler, and it assumes the host is a SettingsActivity.
 */
package com.selvolio.android.ui

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import android.preference.SwitchPreference
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Toast

import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.data.Installation
import com.selvolio.android.ui.youtube.BlockYoutubeChecklistActivity
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.youtube.BlockYoutubeChecklistPresenter
import com.selvolio.android.view.ShareMenuView
import com.selvolio.android.view.preference.EnableVpnSwitch
import com.selvolio.android.view.preference.PauseVpnSwitch
import com.melvinia.beacon.internal.core.model.BeaconScreens
import com.melvinia.beacon.ui.BeaconActivity

class SettingsFragment : PreferenceFragment() {

    /**
     * Host activity cached in onCreate; the cast there throws if the fragment is attached to any
     * activity other than SettingsActivity.
     */
    private var activity: SettingsActivity? = null

    /**
     * The base class builds the view; when it returns null nothing is adjusted and null is passed
     * through.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            // remove the padding of the preference options list
            val list = view.findViewById<ListView>(android.R.id.list)!!
            list.setPadding(0, 0, 0, 0)
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity = getActivity() as SettingsActivity

        // Every findPreference below looks up keys from this XML, so it has to be inflated before
        // any trimming or listener wiring.
        addPreferencesFromResource(R.xml.core_settings)

        // Builds that are not debug lose the whole debug category.
        if (!VpnApplication.getResourceProvider(getActivity()).isDebug) {
            preferenceScreen.removePreference(findPreference("debug_category"))
        }

        // The block-VPN-notification option stays only on Android O or later while notification
        // policy access is still missing; in every other case, including a null
        // NotificationManager, it is removed. Clicking it shows a warning toast and opens the
        // system access screen, and the outcome comes back through onActivityResult.
        val blockVpnNotificationPref = findPreference(resources.getString(R.string.core_pref_block_vpn_notification))
        val notificationManager = activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted) {
            blockVpnNotificationPref.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    Toast.makeText(
                        activity,
                        R.string.core_block_vpn_notification_warning,
                        Toast.LENGTH_SHORT
                    ).show()
                    val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                    // Started from the fragment rather than the activity, so the result is
                    // delivered to this fragment's onActivityResult with the same request code.
                    this@SettingsFragment.startActivityForResult(intent, NOTIFICATION_ACCESS_RESULT)
                    return true
                }
            }
        } else {
            preferenceScreen.removePreference(blockVpnNotificationPref)
        }

        // The enable switch gets the host activity as its service provider and a reference to the
        // pause switch before updateState, so its first state is computed with both in place.
        val pauseVpnSwitch = findPreference(getString(R.string.core_pref_pause)) as PauseVpnSwitch
        val enableVpnSwitch = findPreference(getString(R.string.core_pref_enable)) as EnableVpnSwitch
        enableVpnSwitch.serviceProvider = activity!!
        enableVpnSwitch.setPausedSwitch(pauseVpnSwitch)
        enableVpnSwitch.updateState()

        // With a CA certificate already installed, the install_certs row is removed from the vpn
        // category. Otherwise the row opens InstallCaCertActivity tagged "SETTINGS", and when
        // isOutsideGooglePlay is set its title and summary switch to the block-more-ads strings.
        val certificateManager = CertificateManager.getInstance(getActivity())
        if (certificateManager.isCertificateInstalled) {
            val vpnCategoryPreference = findPreference("vpn") as PreferenceCategory
            vpnCategoryPreference.removePreference(findPreference("install_certs"))
        } else {
            val installCertsPreference = findPreference("install_certs")
            installCertsPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    startActivity(InstallCaCertActivity.getIntent(getActivity(), "SETTINGS"))
                    return true
                }
            }


            // Update install cert title
            if (VpnApplication.getResourceProvider(activity!!).isOutsideGooglePlay) {
                installCertsPreference.setTitle(R.string.core_block_more_ads_main_screen)
                installCertsPreference.setSummary(R.string.core_block_more_ads_summary)
            }
        }

        val allowPushNotificationPreference = findPreference(getString(R.string.core_pref_allow_push_notifications))
        // Mirrors the switch value into Config under "allow_push_notifications"; returning true
        // lets the preference store its own value as well.
        allowPushNotificationPreference.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                val value = newValue as Boolean
                Config.getInstance(getActivity()).write(getActivity(), "allow_push_notifications", value)
                return true
            }
        }

        // The YouTube category is kept only when isAdblock is set; otherwise the whole category is
        // removed.
        val category = findPreference(getString(R.string.core_pref_category_youtube)) as PreferenceCategory
        if (!VpnApplication.getResourceProvider(getActivity()).isAdblock) {
            preferenceScreen.removePreference(category)
        } else {
            val launcherPreference = findPreference(getString(R.string.core_pref_youtube_launcher_icon)) as SwitchPreference
            val guidePreference =  findPreference(getString(R.string.core_pref_youtube_setup))

            // Enables or disables the app's "<packageName>.Launcher" component with DONT_KILL_APP
            // so the running process is not stopped. The toast warns that the launcher may take a
            // while to notice, and returning true accepts the new switch value.
            launcherPreference.setOnPreferenceChangeListener { preference, newValue ->
                val value = newValue as Boolean

                val packageManager = getActivity().packageManager
                val application = getActivity().application
                val componentName = ComponentName(application.packageName,"${application.packageName}.Launcher")

                packageManager.setComponentEnabledSetting(componentName, if(value) {
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                } else {
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                }, PackageManager.DONT_KILL_APP)
                Toast.makeText(getActivity(), "It may take a minute for your launcher app to recognize this change.", Toast.LENGTH_SHORT)
                    .show()
                true
            }

            // When launch is already enabled, the setup guide row is removed, and if
            // isOutsideGooglePlay is false the whole category is removed too. When launch is not
            // enabled, the guide opens BlockYoutubeChecklistActivity, and if isOutsideGooglePlay
            // is false the launcher-icon switch is removed, leaving only the guide.
            if (BlockYoutubeChecklistPresenter.isLaunchEnabled(getActivity())) {
                category.removePreference(guidePreference)
                if(!VpnApplication.getResourceProvider(getActivity()).isOutsideGooglePlay) {
                    preferenceScreen.removePreference(category)
                }
            } else {
                guidePreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                    override fun onPreferenceClick(preference: Preference): Boolean {
                        startActivity(Intent(getActivity(), BlockYoutubeChecklistActivity::class.java))
                        return true
                    }
                }

                if(!VpnApplication.getResourceProvider(getActivity()).isOutsideGooglePlay) {
                    category.removePreference(launcherPreference)
                }
            }
        }

        // Help and contact both log an analytics event before opening BeaconActivity; contact goes
        // straight to the contact form screen with an empty list argument.
        val faq = findPreference("faq")
        faq.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                AnalyticsHelper.getHelpOpenedSettings(getActivity())
                BeaconActivity.open(getActivity())
                return true
            }
        }
        val contact = findPreference("contact")
        contact.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                AnalyticsHelper.settingsContactUs(getActivity())
                BeaconActivity.open(getActivity(), BeaconScreens.CONTACT_FORM_SCREEN, ArrayList<String>())
                return true
            }
        }

        // The WebViewActivity intent for the privacy policy link is built once here rather than on
        // each click, and it is started from the host activity.
        val privacy = findPreference("privacy")
        privacy.onPreferenceClickListener = LaunchIntentClickListener(
            activity!!,
            WebViewActivity.createIntent(
                getActivity(),
                VpnApplication.getResourceProvider(getActivity()).helpLinks.privacyPolicy
            )
        )

        val share = findPreference("share")
        share.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                AnalyticsHelper.settingsShare(getActivity())
                ShareMenuView(getActivity()).show()
                return true
            }

        }
        if(VpnApplication.getResourceProvider(getActivity()).isOutsideGooglePlay) {
            val shareAppCategory = findPreference("share_app_category") as PreferenceCategory
            shareAppCategory.removePreference(findPreference("rate_our_app"))

        } else {
            val rateOurApp = findPreference("rate_our_app")
            rateOurApp.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    AnalyticsHelper.settingsRateIt(getActivity())
                    val intent = Intent(Intent.ACTION_VIEW)
                    val url = String.format(RATE_URI_FORMAT, getActivity().application.packageName)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                }
            }
        }

        // These summary rows show the installation id and the versionName read by the version
        // getter.
        val installationIdPreference = findPreference("account_id")
        installationIdPreference.summary = Installation.getInstance(getActivity().applicationContext).id()

        val versionPreference = findPreference("version")
        versionPreference.summary = version

        // The expiration is compared with the current time in milliseconds. Once it is in the past
        // the row is removed from the advanced category, so the row stays only while the expiry
        // lies in the future.
        val subscriptionExpirationPref = findPreference(getString(R.string.core_pref_subscription_expiration))
        if (Config.getInstance(getActivity()).subscriptionExpiration < System.currentTimeMillis()) {
            val category = findPreference(getString(R.string.core_pref_category_advanced)) as PreferenceCategory
            category.removePreference(subscriptionExpirationPref)
        }
    }

    /**
     * Runs after the user returns from the notification policy screen. The preference is looked up
     * again because it may already be gone. If access is now granted on O or later, the preference
     * is removed; if access is still missing, it stays with its click listener in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == NOTIFICATION_ACCESS_RESULT) {
            val notifyVpnPref = findPreference(resources.getString(R.string.core_pref_block_vpn_notification))
            val notificationManager = activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (notifyVpnPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager == null) {
                    return
                }

                if (notificationManager.isNotificationPolicyAccessGranted) {
                    preferenceScreen.removePreference(notifyVpnPref)
                }
            }
        }
    }

    /**
     * Starts one fixed intent from one fixed context on every click and always reports the click
     * as handled.
     */
    private class LaunchIntentClickListener : Preference.OnPreferenceClickListener {
        private val intent: Intent
        private val context: Context

        constructor(context: Context, intent: Intent) : super() {
            this.context = context
            this.intent = intent
        }

        override fun onPreferenceClick(preference: Preference): Boolean {
            context.startActivity(intent)
            return true
        }
    }

    /**
     * Reads this app's versionName from PackageManager. A NameNotFoundException for the app's own
     * package is rethrown as an AssertionError, with no fallback string.
     */
    private val version: String
        private get() {
            val context: Context = getActivity()
            try {
                return context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                throw AssertionError(e)
            }
        }

    companion object {
        private val TAG = SettingsFragment::class.java.simpleName
        /**
         * Request code that onActivityResult matches against the notification policy access
         * request.
         */
        private const val NOTIFICATION_ACCESS_RESULT = 11245
        const val RATE_URI_FORMAT = "market://details?id=%s"
    }
}
