/*
 * Holds the app's single Room database, its DAOs and the chain of schema migrations. getInstance
 * builds the database once under a lock. It registers migrations 1→2 through 5→6 so Room can step
 * an older file up to the current schema. An upgrade with no registered path makes Room drop and
 * recreate the tables, losing stored rows.
 */
package com.selvolio.android.data.db

import android.content.Context
import android.database.sqlite.SQLiteException
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The file is at version 6; 5→6 adds the gamification tables and keeps the rest.
 */
@Database(
        entities = [Region::class,
            QuickLaunch::class,
            GameTier::class,
            GameFeature::class],
        version = 6)
abstract class VpnDatabase : RoomDatabase() {
    abstract fun regionDao(): RegionDao
    abstract fun quickLaunchDao(): QuickLaunchDao
    abstract fun gameTierDao(): GameTierDao
    abstract fun gameFeatureDao(): GameFeatureDao

    companion object {
        /**
         * Volatile together with the synchronized getInstance keeps one shared instance across
         * threads.
         */
        @Volatile
        private var database: VpnDatabase? = null

        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // An SQLiteException here, such as the table already existing, is printed and the
                // migration still completes.
                try {
                    database.execSQL("CREATE TABLE `quick_launches` (`id` INTEGER NOT NULL, `app_name` TEXT NOT NULL, `package_name` TEXT NOT NULL, PRIMARY KEY(`id`))")
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                }
            }
        }

        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("ALTER TABLE `quick_launches` ADD `icon_uri` TEXT NOT NULL DEFAULT ''")
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                }
            }
        }

        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("ALTER TABLE `quick_launches` ADD `fallback_url` TEXT")
                    // Both ALTERs share one try, so if the first throws, rank is not added.
                    database.execSQL("ALTER TABLE `quick_launches` ADD `rank` INTEGER NOT NULL DEFAULT 0")
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                }
            }
        }

        val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            // The table is rebuilt with a new integer id primary key. Because id is omitted from
            // the copy, SQLite fills it with fresh row ids, matching Region's autoGenerate key.
            override fun migrate(database: SupportSQLiteDatabase) {

                // Creating new tmp table
                database.execSQL("CREATE TABLE `regions_temp` (`id` INTEGER NOT NULL, `region_id` TEXT NOT NULL, `name` TEXT NOT NULL, `host_name` TEXT NOT NULL, `country_code` TEXT NOT NULL, `auto` TEXT NOT NULL, PRIMARY KEY(`id`))");

                // Copying columns
                database.execSQL("INSERT INTO regions_temp (region_id, name, host_name, country_code, auto) SELECT region_id, name, host_name, country_code, auto FROM regions");

                // Dropping old table
                database.execSQL("DROP TABLE regions");

                // Renaming new table
                database.execSQL("ALTER TABLE regions_temp RENAME TO regions");

            }
        }

        val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS lets this run even when the tables are already present.
                database.execSQL("CREATE TABLE IF NOT EXISTS `game_tiers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `days` INTEGER NOT NULL, `speed` INTEGER NOT NULL)")
                database.execSQL("CREATE TABLE IF NOT EXISTS `game_features` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identifier` TEXT NOT NULL, `tier_id` INTEGER NOT NULL)")
            }
        }

        @Synchronized
        fun getInstance(context: Context): VpnDatabase {
            if (database == null) {
                // The application context keeps the singleton from holding an Activity or other
                // short-lived context.
                database = Room.databaseBuilder(
                        context.getApplicationContext(),
                        VpnDatabase::class.java,
                        "vpn-database"
                )
                        .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                        .fallbackToDestructiveMigration()
                        .build()
            }
            return database!!
        }
    }
}
