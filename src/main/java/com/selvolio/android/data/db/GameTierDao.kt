/*
 * Room data access for game_tiers: lists all tiers in no set order, inserts or deletes single or
 * batched tiers by primary key, and clears the table.
 */
package com.selvolio.android.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface GameTierDao {
    @Query("SELECT * FROM game_tiers")
    fun list(): List<GameTier>

    @Insert
    fun save(gameTier: GameTier)

    @Insert
    fun save(gameTiers: List<GameTier>)

    @Delete
    fun delete(gameTier: GameTier)

    @Delete
    fun delete(gameTiers: List<GameTier>)

    @Query("DELETE FROM game_tiers")
    fun deleteAll()
}
