/*
 * Groups five read-only Int values, fixed at construction, into one object that is passed around
 * as a unit.
 */
package com.selvolio.android.data.resources

class NotificationStrings(val connected: Int,
                          val disconnected: Int,
                          val connecting: Int,
                          val disconnecting: Int,
                          val statusBarIcon: Int)
