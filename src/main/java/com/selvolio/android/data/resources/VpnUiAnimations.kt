/*
 * Groups four read-only Int values, fixed at construction, into one object.
 */
package com.selvolio.android.data.resources

class VpnUiAnimations(val vpnOnAnim: Int, val vpnOffAnim: Int, val vpnOnDrawableRes: Int, val vpnOffDrawableRes: Int)
