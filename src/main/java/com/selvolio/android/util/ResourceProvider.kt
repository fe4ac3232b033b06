/*
 * Lists the read-only app resources that callers obtain through
 * VpnApplication.getResourceProvider: branding, certificate and VPN details, UI assets, keys, help
 * links, notification text and build flags. Other utilities read the name, icon and Play flag when
 * they build dialogs, share text and the recent-apps entry.
 */
package com.selvolio.android.util

import com.selvolio.android.data.resources.ApiKeys
import com.selvolio.android.data.resources.CaCertInformation
import com.selvolio.android.data.resources.GetHelpLinks
import com.selvolio.android.data.resources.NotificationStrings
import com.selvolio.android.data.resources.VpnInformation
import com.selvolio.android.data.resources.VpnUiAnimations
import com.selvolio.android.data.resources.VpnUiColors
import com.selvolio.android.data.resources.VpnUiStrings

interface ResourceProvider {
    val vpnInformation: VpnInformation
    /**
     * This is a resource id that RecentsStyleUtils decodes with BitmapFactory.decodeResource.
     */
    val icon: Int

    val appName: String
    val certInformation: CaCertInformation
    val vpnUiAnimations: VpnUiAnimations
    val vpnUiColors: VpnUiColors
    val vpnUiStrings: VpnUiStrings
    val apiKeys: ApiKeys

    val helpLinks: GetHelpLinks

    val notificationStrings: NotificationStrings

    /**
     * When true, PromotionUtils skips the rate-it prompt.
     */
    val isOutsideGooglePlay: Boolean
    val isDebug: Boolean
    val isAdblock: Boolean
}
