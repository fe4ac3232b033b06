/*
 * Tracks VPN usage time in shared preferences and maps it onto tiers loaded from the database.
 * Turning the VPN on stores a start timestamp, and the live streak is measured from it while the
 * config reports the VPN on. Turning it off folds that streak into the stored total and longest
 * streak and resets the timestamp to -1. Totals, tiers and progress are recomputed on every read,
 * so vpnTurnedOff must run while isVpnOn is still true, or the streak counts as 0 and is lost.
 */
package com.selvolio.android.util.gamification

import android.content.Context
import android.content.SharedPreferences
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.GameTier
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.TimeUtils.ONE_DAY
import kotlin.math.max

/**
 * Handles the actual logic behind gamification.
 */
class GamificationHelper(private val context: Context) {

  /**
   * Read from the database once, on first access; tiers added later are not seen by this instance.
   */
  private val tiers by lazy { VpnDatabase.getInstance(context).gameTierDao().list() }

  private val config: Config
    get() = Config.getInstance(context)

  private val sharedPrefs: SharedPreferences
    get() = config.getSharedPreference(context)

  private val isVpnOn: Boolean
    get() = config.isVpnOn

  val currentStreak: Long
    get() {
      // -1 marks that no start time is stored, so the streak is 0 even if the VPN flag is on.
      return if (isVpnOn && lastVpnEnabledTime != -1L) {
        TimeUtils.now - lastVpnEnabledTime
      } else {
        0
      }
    }

  val longestStreak: Long
    get() {
      val oldStreak = sharedPrefs.getLong("longest_gamification_streak", 0)
      return max(oldStreak, currentStreak)
    }

  val lastVpnEnabledTime: Long
    get() {
      return sharedPrefs.getLong("last_vpn_enabled_timestamp", -1)
    }

  val totalVpnUsageTime: Long
    get() {
      val savedTime = sharedPrefs.getLong("total_vpn_usage_time", 0)
      return savedTime + currentStreak
    }

  val currentTier: GameTier?
    get() {
      // Strict comparisons mean usage exactly at a tier's threshold makes that tier neither
      // current nor next.
      return tiers
          .sortedBy { it.days }
          .lastOrNull { it.days * ONE_DAY < totalVpnUsageTime }
    }

  val nextTier: GameTier?
    get() {
      return tiers
          .sortedBy { it.days }
          .firstOrNull { it.days * ONE_DAY > totalVpnUsageTime }
    }

  val tierProgress: Int
    get() {
      val currentTier = currentTier
      val nextTier = nextTier

      // Progress is 0 before the first tier is passed and after the last one.
      if (currentTier == null || nextTier == null) {
        return 0
      }

      // With tiers at 1 and 3 days and 2 days of usage, (2 − 1) / (3 − 1) × 100 gives 50.
      val percentage =
          ((totalVpnUsageTime - currentTier.days * ONE_DAY).toDouble() /
              ((nextTier.days - currentTier.days) * ONE_DAY)) * 100

      return percentage.toInt()
    }

  fun vpnTurnedOn() {
    // A start time is kept while the VPN is on, so repeated calls don't reset the running streak.
    if (!isVpnOn || lastVpnEnabledTime == -1L) {
      sharedPrefs.edit().putLong("last_vpn_enabled_timestamp", TimeUtils.now).apply()
    }
  }

  fun vpnTurnedOff() {
    // The getter already takes the larger of the stored value and the current streak.
    val newLongestStreak = max(currentStreak, longestStreak)
    sharedPrefs
        .edit()
        .putLong("longest_gamification_streak", newLongestStreak)
        .putLong("total_vpn_usage_time", totalVpnUsageTime)
        .putLong("last_vpn_enabled_timestamp", -1)
        .apply()
  }
}
