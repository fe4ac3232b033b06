/*
 * Room data access for game_features rows: listing by tier, inserting or deleting single or
 * batched entities, and clearing the whole table.
 */
package com.selvolio.android.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface GameFeatureDao {
    @Query("SELECT * FROM game_features WHERE tier_id = :tierId")
    fun list(tierId: Long): List<GameFeature>

    @Insert
    fun save(feature: GameFeature)

    @Insert
    fun save(features: List<GameFeature>)

    @Delete
    fun delete(feature: GameFeature)

    @Delete
    fun delete(features: List<GameFeature>)

    @Query("DELETE FROM game_features")
    fun deleteAll()
}
