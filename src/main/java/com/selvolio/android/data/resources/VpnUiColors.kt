/*
 * Holds four color ints, given either directly or resolved from color resource IDs through a
 * Context.
 */
package com.selvolio.android.data.resources

import android.content.Context

class VpnUiColors {
  constructor(vpnOn: Int, vpnOff: Int, vpnErr: Int, lineChartColor: Int) {
    this.vpnOn = vpnOn
    this.vpnOff = vpnOff
    this.vpnErr = vpnErr
    this.lineChartColor = lineChartColor
  }

  /**
   * Resolves each ID with the single-argument Resources.getColor, so no theme applies; an unknown
   * ID throws Resources.NotFoundException.
   */
  constructor(context: Context, vpnOnRes: Int, vpnOffRes: Int, vpnErrorRes: Int, lineChartColorRes: Int = android.R.color.white) {
    this.vpnOn = context.resources.getColor(vpnOnRes)
    this.vpnOff = context.resources.getColor(vpnOffRes)
    this.vpnErr = context.resources.getColor(vpnErrorRes)
    this.lineChartColor = context.resources.getColor(lineChartColorRes)
  }

  val vpnOn: Int
  val vpnOff: Int
  val vpnErr: Int
  val lineChartColor: Int
}
