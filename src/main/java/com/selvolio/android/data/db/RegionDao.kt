/*
 * Room access to regions: read every row, delete every row, or insert a batch.
 */
package com.selvolio.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface RegionDao {
    /* Region */
    @Query("SELECT * FROM regions")
    fun list(): List<Region>

    @Query("DELETE FROM regions")
    fun clear()

    @Insert
    fun save(regions: List<Region>)
}
