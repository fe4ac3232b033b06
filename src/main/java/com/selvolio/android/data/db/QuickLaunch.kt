/*
 * Room entity for a launchable app with a name, package, icon URI, optional fallback URL and a
 * mutable rank that QuickLaunchDao sorts by.
 */
package com.selvolio.android.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "quick_launches")
data class QuickLaunch(
    @ColumnInfo(name = "app_name") val name: String,
    @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "icon_uri") val iconUri: String,
    @ColumnInfo(name = "rank") var rank: Int,
    @ColumnInfo(name = "fallback_url") val fallbackUrl: String?
) {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var primaryKey: Long = 0
}
