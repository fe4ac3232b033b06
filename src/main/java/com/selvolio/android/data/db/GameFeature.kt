/*
 * Room entity tying a feature identifier to a tier id, with an enum of known features that builds
 * entities and a reverse lookup by identifier.
 */
package com.selvolio.android.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "game_features")
data class GameFeature(
    @ColumnInfo(name = "identifier") val identifier: String,
    @ColumnInfo(name = "tier_id") val tierId: Long
) {
    /**
     * Declared outside the constructor, so data-class equality and copy ignore it; the value 0
     * lets Room assign the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var primaryKey: Long = 0

    enum class Feature(val identifier: String) {
        RegionSelection("REGION_SELECTION"),
        SystemAdviser("SYSTEM_ADVISOR"),
        ThreatMonitoring("REAL_TIME_MONITORING"),
        VipServers("DEDICATED_VIP_SERVERS");

        fun toGameFeature(tierId: Long): GameFeature {
            return GameFeature(identifier, tierId)
        }
    }

    companion object {
        /**
         * Compares identifier strings, not enum names; an unknown string gives null.
         */
        fun getFeature(identifier: String): Feature? {
            for (feature in Feature.values()) {
                if (feature.identifier == identifier) {
                    return feature
                }
            }
            return null
        }
    }
}
