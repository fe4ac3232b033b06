package com.selvolio.android.data.fake

import android.content.Context
import android.graphics.Color.BLACK
import android.graphics.Color.RED
import android.graphics.Color.WHITE
import com.selvolio.android.R
import com.selvolio.android.data.resources.ApiKeys
import com.selvolio.android.data.resources.CaCertInformation
import com.selvolio.android.data.resources.GetHelpLinks
import com.selvolio.android.data.resources.NotificationStrings
import com.selvolio.android.data.resources.VpnInformation
import com.selvolio.android.data.resources.VpnUiAnimations
import com.selvolio.android.data.resources.VpnUiColors
import com.selvolio.android.data.resources.VpnUiStrings
import com.selvolio.android.util.ResourceProvider

/**
 * Fixed ResourceProvider for tests and previews, which only returns hard-coded values. The
 * certificate is the placeholder CA in res/raw.
 */
class ResourceProviderStub(val context: Context) :
    ResourceProvider {

  /**
   * Each getter builds a new object on every access, so two reads give equal but not identical
   * values.
   */
  override val certInformation: CaCertInformation
    get() = CaCertInformation(cert = context.resources.openRawResource(R.raw.core_ca_cert).reader().use { it.readText() })

  override val vpnInformation: VpnInformation
    get() = VpnInformation(
        host = "test.com",
        userAgent = "tester",
        defaultGateway = "test.com"
    )

  /**
   * The platform's default app icon, a bitmap, as the notifications need.
   */
  override val icon: Int
    get() = android.R.mipmap.sym_def_app_icon

  override val apiKeys: ApiKeys
    get() = ApiKeys(
        awsCognito = "n/a",
        melvinia = "n/a",
        amplitude = "n/a",
        appsFlyer = "n/a"
    )

  override val helpLinks: GetHelpLinks
    get() = GetHelpLinks(supportEmail = "help@test.com", privacyPolicy = "no privacy")

  override val vpnUiStrings: VpnUiStrings
    get() = VpnUiStrings(
        stateConnected = "connected",
        stateDisconnected = "disconnected",
        statePaused = "paused",
        vpnNotSupported = "not supported",
        vpnNotSupportedDescription = "sorry, not supported"
    )

  override val vpnUiColors: VpnUiColors
    get() = VpnUiColors(WHITE, BLACK, RED, WHITE)

  /**
   * Real resources, since the main screen loads the on and off icons on every state change.
   */
  override val vpnUiAnimations: VpnUiAnimations
    get() = VpnUiAnimations(android.R.anim.fade_in, android.R.anim.fade_out, R.drawable.core_ic_vpn_on, R.drawable.core_ic_power)

  /**
   * Real resources, since the status notification loads them on every state change.
   */
  override val notificationStrings: NotificationStrings
    get() = NotificationStrings(R.string.vpn_state_connected, R.string.vpn_state_disconnected,
        R.string.vpn_state_connecting, R.string.vpn_state_disconnecting, R.drawable.core_stat_fire)

  override val appName: String
    get() = "test double"

  override val isAdblock: Boolean
    get() = false

  /**
   * Reports a debug build, so code gated on this flag takes its debug path under the stub.
   */
  override val isDebug: Boolean
    get() = true

  override val isOutsideGooglePlay: Boolean
    get() = false
}
