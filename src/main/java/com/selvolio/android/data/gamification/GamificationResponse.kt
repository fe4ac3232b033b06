/*
 * Turns a gamification JSON object into plain mutable holders. The outer deserializeJson reads the
 * two streak values and passes each element of the tiers array to GameTier.deserializeJson. That
 * method reads one tier and maps its feature names through GameFeature.getFeature. A missing or
 * mistyped key makes org.json's getters throw JSONException, so the default field values only last
 * until parsing overwrites them.
 */
package com.selvolio.android.data.gamification

import com.selvolio.android.data.db.GameFeature
import com.selvolio.android.util.TimeUtils
import org.json.JSONObject
import kotlin.math.roundToLong

class GamificationResponse {
  var tiers: MutableList<GameTier> = mutableListOf()

  var currentStreakMs: Long = 0

  var longestStreakMs: Long = 0

  class GameTier {
    var name: String? = ""

    var daysToUnlock: Int = 0

    var features: MutableList<GameFeature.Feature> = mutableListOf()

    var speed: Int = 0

    companion object {
      fun deserializeJson(json: JSONObject): GameTier {
        val gameTier = GameTier()

        gameTier.name = json.getString("name")
        gameTier.daysToUnlock = json.getInt("days")
        gameTier.speed = json.getInt("speed")

        val features = json.getJSONArray("features")
        for (i in 0 until features.length()) {
          val dbFeatureName = features.getString(i)
          // Names that getFeature does not recognise are skipped, so this list can be shorter than
          // the JSON array, but it keeps the array's order.
          val feature = GameFeature.getFeature(dbFeatureName)
          if (feature != null) {
            gameTier.features.add(feature)
          }
        }
        return gameTier
      }
    }
  }

  companion object {
    fun deserializeJson(json: JSONObject): GamificationResponse {
      val gamificationResponse = GamificationResponse()

      // Each streak is read as a Double, scaled by TimeUtils.ONE_SECOND and rounded to the nearest
      // Long.
      gamificationResponse.currentStreakMs =
        (json.getDouble("current_streak") * TimeUtils.ONE_SECOND).roundToLong()
      gamificationResponse.longestStreakMs =
        (json.getDouble("longest_streak") * TimeUtils.ONE_SECOND).roundToLong()

      val tiers = json.getJSONArray("tiers")

      for (i in 0 until tiers.length()) {
        gamificationResponse.tiers.add(
            GameTier.deserializeJson(
                tiers.getJSONObject(
                    i
                )
            )
        )
      }
      return gamificationResponse
    }
  }
}
