package com.selvolio.android.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "regions")
data class Region(
        @ColumnInfo(name = "region_id") val id: String,
        @ColumnInfo(name = "name") val name: String,
        @ColumnInfo(name = "host_name") val hostname: String,
        @ColumnInfo(name = "country_code") val countryCode: String,
        @ColumnInfo(name = "auto") val auto: String
) {
    /**
     * Left at 0 so Room assigns the key on insert.
     */
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    var primaryKey: Long = 0

    @Ignore
    val isAuto: Boolean = auto.toBoolean()

    @Ignore
    var ping: Double = -1.0

}
