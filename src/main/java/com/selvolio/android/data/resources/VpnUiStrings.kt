/*
 * Holds five display strings for VPN states and the unsupported-device message, given either as
 * ready text or looked up from string resource IDs.
 */
package com.selvolio.android.data.resources

import android.content.Context

/**
 * There is no primary constructor, so each secondary constructor must assign every val below
 * before it returns.
 */
class VpnUiStrings {
  constructor(stateConnected: String,
              stateDisconnected: String,
              statePaused: String,
              vpnNotSupported: String,
              vpnNotSupportedDescription: String) {
    this.stateConnected = stateConnected
    this.stateDisconnected = stateDisconnected
    this.statePaused = statePaused
    this.vpnNotSupported = vpnNotSupported
    this.vpnNotSupportedDescription = vpnNotSupportedDescription
  }

  /**
   * Looks up each ID through context.resources in order; a missing ID throws
   * Resources.NotFoundException and no instance is built.
   */
  constructor(context: Context,
              stateConnectedRes: Int,
              stateDisconnectedRes: Int,
              statePausedRes: Int,
              vpnNotSupportedRes: Int,
              vpnNotSupportedDescriptionRes: Int) {
    this.stateConnected = context.resources.getString(stateConnectedRes)
    this.stateDisconnected = context.resources.getString(stateDisconnectedRes)
    this.statePaused = context.resources.getString(statePausedRes)
    this.vpnNotSupported = context.resources.getString(vpnNotSupportedRes)
    this.vpnNotSupportedDescription = context.resources.getString(vpnNotSupportedDescriptionRes)
  }

  val stateConnected: String
  val stateDisconnected: String
  val statePaused: String
  val vpnNotSupported: String
  val vpnNotSupportedDescription: String
}
