/*
 * Room data access for quick_launches, returning rows sorted by rank. Update matches rows by
 * primary key, so an entity that still holds id 0 matches no row.
 */
package com.selvolio.android.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface QuickLaunchDao {
    @Query("SELECT * FROM quick_launches ORDER BY rank")
    fun list(): List<QuickLaunch>

    @Insert
    fun save(app: QuickLaunch)

    @Insert
    fun save(apps: List<QuickLaunch>)

    @Delete
    fun delete(app: QuickLaunch)

    @Delete
    fun delete(apps: List<QuickLaunch>)

    @Update
    fun update(app: QuickLaunch)

    @Update
    fun update(apps: List<QuickLaunch>)
}
