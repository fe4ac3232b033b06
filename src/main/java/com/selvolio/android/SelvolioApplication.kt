/*
 * Supplies VpnApplication's brand-specific values from the app's resources: the VPN host and
 * gateway, the app name and icon, the CA certificate text, UI animations, colors and strings, SDK
 * keys, help links, notification strings and the debug flag. Most members are getters, so each
 * read builds a new object and reads the resources again. The icon, vpnUiAnimations and
 * notificationStrings are built once with the instance and hold only resource ids.
 */
package com.selvolio.android

import com.selvolio.android.data.resources.ApiKeys
import com.selvolio.android.data.resources.CaCertInformation
import com.selvolio.android.data.resources.GetHelpLinks
import com.selvolio.android.data.resources.NotificationStrings
import com.selvolio.android.data.resources.VpnInformation
import com.selvolio.android.data.resources.VpnUiAnimations
import com.selvolio.android.data.resources.VpnUiColors
import com.selvolio.android.data.resources.VpnUiStrings

/**
 * The application declared in the manifest: it gives the ResourceProvider values from the app's
 * resources (res/values/main.xml).
 */
open class SelvolioApplication : VpnApplication() {

    /**
     * defaultGateway is the value CharonVpnService falls back to when Config has no gateway.
     */
    override val vpnInformation: VpnInformation
        get() = VpnInformation(
            host = getString(R.string.core_vpn_host),
            userAgent = getString(R.string.core_vpn_user_agent),
            defaultGateway = getString(R.string.core_vpn_default_gateway)
        )

    override val icon = R.drawable.core_ic_launcher

    override val appName: String
        get() = getString(R.string.app_name)

    override val certInformation: CaCertInformation
        get() = CaCertInformation(cert = resources.openRawResource(R.raw.core_ca_cert).bufferedReader().use { it.readText() })

    override val vpnUiAnimations = VpnUiAnimations(
        android.R.anim.fade_in, android.R.anim.fade_out, R.drawable.core_ic_vpn_on, R.drawable.core_ic_power
    )

    override val vpnUiColors: VpnUiColors
        get() = VpnUiColors(this, R.color.core_vpn_on, R.color.core_vpn_off, R.color.core_vpn_error, R.color.core_line_chart)

    override val vpnUiStrings: VpnUiStrings
        get() = VpnUiStrings(
            this, R.string.core_state_connected, R.string.core_state_disconnected, R.string.core_state_paused,
            R.string.core_vpn_not_supported, R.string.core_vpn_not_supported_description
        )

    /**
     * Per ApiKeys, the melvinia key is the support SDK's beacon id.
     */
    override val apiKeys: ApiKeys
        get() = ApiKeys(
            awsCognito = getString(R.string.core_key_aws_cognito),
            melvinia = getString(R.string.core_key_melvinia),
            amplitude = getString(R.string.core_key_amplitude),
            appsFlyer = getString(R.string.core_key_apps_flyer)
        )

    override val helpLinks: GetHelpLinks
        get() = GetHelpLinks(
            supportEmail = getString(R.string.core_support_email),
            privacyPolicy = getString(R.string.core_privacy_policy_url)
        )

    /**
     * These are the connected, disconnected, connecting and disconnecting strings plus the
     * notification icon. Unlike vpnUiStrings, they are held as raw ids with no context.
     */
    override val notificationStrings = NotificationStrings(
        R.string.core_state_connected, R.string.core_state_disconnected, R.string.core_state_connecting,
        R.string.core_state_disconnecting, R.drawable.core_ic_tab
    )

    override val isDebug: Boolean
        get() = resources.getBoolean(R.bool.core_is_debug)
}
