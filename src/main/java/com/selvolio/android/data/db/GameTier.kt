package com.selvolio.android.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "game_tiers")
data class GameTier(
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "days") val days: Int,
    @ColumnInfo(name = "speed") val speed: Int
) {
    /**
     * Zero before insert lets Room generate the id; the id is not written back to this object.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var primaryKey: Long = 0
}
