/*
 * Groups three read-only String values, set once at construction, into one object.
 */
package com.selvolio.android.data.resources

class VpnInformation(val host: String, val userAgent: String, val defaultGateway: String)
