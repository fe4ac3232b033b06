/*
 * Supplies the SQLite side of a Room database holding four tables: regions, quick_launches,
 * game_tiers and game_features. createOpenHelper builds a delegate for schema version 6 that
 * creates, drops and validates those tables and stores the opened connection in the base class.
 * createInvalidationTracker registers the same four table names for change tracking.
 * clearAllTables empties them in one transaction, and each DAO getter creates its DAO on first use
 * and returns that instance afterwards.
 */
package com.selvolio.android.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VpnDatabase_Impl extends VpnDatabase {
  // These fields are volatile so that a getter's unlocked read sees a DAO fully built by another
  // thread under the lock.
  private volatile RegionDao _regionDao;

  private volatile QuickLaunchDao _quickLaunchDao;

  private volatile GameTierDao _gameTierDao;

  private volatile GameFeatureDao _gameFeatureDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 6 is the schema version given to RoomOpenHelper, which compares it with the version recorded
    // in the file when it opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column names, types and NOT NULL flags here must agree with validateMigration below
        // and with the DAO SQL. For example, regions.region_id is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `regions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `region_id` TEXT NOT NULL, `name` TEXT NOT NULL, `host_name` TEXT NOT NULL, `country_code` TEXT NOT NULL, `auto` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `quick_launches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_name` TEXT NOT NULL, `package_name` TEXT NOT NULL, `icon_uri` TEXT NOT NULL, `rank` INTEGER NOT NULL, `fallback_url` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `game_tiers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `days` INTEGER NOT NULL, `speed` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `game_features` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identifier` TEXT NOT NULL, `tier_id` INTEGER NOT NULL)");
        // Row 42 of room_master_table stores the same identity hash string passed as the first
        // hash to RoomOpenHelper, so a later open can check that the file matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"75abc239fff26c109e200ed17727da2f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `regions`");
        _db.execSQL("DROP TABLE IF EXISTS `quick_launches`");
        _db.execSQL("DROP TABLE IF EXISTS `game_tiers`");
        _db.execSQL("DROP TABLE IF EXISTS `game_features`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered. Otherwise each callback is
        // notified in list order.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before callbacks
        // run, so both see the open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration and removes FTS sync triggers through DBUtil so that
        // migrations can alter tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // After a migration, each table's expected shape is built from literal column specs and
        // compared with the real table read by TableInfo.read. Any mismatch in name, type, NOT
        // NULL or primary-key position throws IllegalStateException showing both shapes, and the
        // open fails.
        final HashMap<String, TableInfo.Column> _columnsRegions = new HashMap<String, TableInfo.Column>(6);
        // The last argument is the primary-key position: 1 for id and 0 for every non-key column.
        _columnsRegions.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRegions.put("region_id", new TableInfo.Column("region_id", "TEXT", true, 0));
        _columnsRegions.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsRegions.put("host_name", new TableInfo.Column("host_name", "TEXT", true, 0));
        _columnsRegions.put("country_code", new TableInfo.Column("country_code", "TEXT", true, 0));
        _columnsRegions.put("auto", new TableInfo.Column("auto", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegions = new TableInfo("regions", _columnsRegions, _foreignKeysRegions, _indicesRegions);
        final TableInfo _existingRegions = TableInfo.read(_db, "regions");
        if (!_infoRegions.equals(_existingRegions)) {
          throw new IllegalStateException("Migration didn't properly handle regions(com.selvolio.android.data.db.Region).\n"
                  + " Expected:\n" + _infoRegions + "\n"
                  + " Found:\n" + _existingRegions);
        }
        final HashMap<String, TableInfo.Column> _columnsQuickLaunches = new HashMap<String, TableInfo.Column>(6);
        _columnsQuickLaunches.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsQuickLaunches.put("app_name", new TableInfo.Column("app_name", "TEXT", true, 0));
        _columnsQuickLaunches.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0));
        _columnsQuickLaunches.put("icon_uri", new TableInfo.Column("icon_uri", "TEXT", true, 0));
        _columnsQuickLaunches.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0));
        // fallback_url is the only column marked nullable, which matches its CREATE TABLE
        // definition without NOT NULL.
        _columnsQuickLaunches.put("fallback_url", new TableInfo.Column("fallback_url", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuickLaunches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuickLaunches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuickLaunches = new TableInfo("quick_launches", _columnsQuickLaunches, _foreignKeysQuickLaunches, _indicesQuickLaunches);
        final TableInfo _existingQuickLaunches = TableInfo.read(_db, "quick_launches");
        if (!_infoQuickLaunches.equals(_existingQuickLaunches)) {
          throw new IllegalStateException("Migration didn't properly handle quick_launches(com.selvolio.android.data.db.QuickLaunch).\n"
                  + " Expected:\n" + _infoQuickLaunches + "\n"
                  + " Found:\n" + _existingQuickLaunches);
        }
        // game_tiers is checked the same way, with its two INTEGER columns days and speed.
        final HashMap<String, TableInfo.Column> _columnsGameTiers = new HashMap<String, TableInfo.Column>(4);
        _columnsGameTiers.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGameTiers.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsGameTiers.put("days", new TableInfo.Column("days", "INTEGER", true, 0));
        _columnsGameTiers.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGameTiers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGameTiers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGameTiers = new TableInfo("game_tiers", _columnsGameTiers, _foreignKeysGameTiers, _indicesGameTiers);
        final TableInfo _existingGameTiers = TableInfo.read(_db, "game_tiers");
        if (!_infoGameTiers.equals(_existingGameTiers)) {
          throw new IllegalStateException("Migration didn't properly handle game_tiers(com.selvolio.android.data.db.GameTier).\n"
                  + " Expected:\n" + _infoGameTiers + "\n"
                  + " Found:\n" + _existingGameTiers);
        }
        // game_features stores tier_id as a plain INTEGER, and no foreign key is declared or
        // expected.
        final HashMap<String, TableInfo.Column> _columnsGameFeatures = new HashMap<String, TableInfo.Column>(3);
        _columnsGameFeatures.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGameFeatures.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 0));
        _columnsGameFeatures.put("tier_id", new TableInfo.Column("tier_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGameFeatures = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGameFeatures = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGameFeatures = new TableInfo("game_features", _columnsGameFeatures, _foreignKeysGameFeatures, _indicesGameFeatures);
        final TableInfo _existingGameFeatures = TableInfo.read(_db, "game_features");
        if (!_infoGameFeatures.equals(_existingGameFeatures)) {
          throw new IllegalStateException("Migration didn't properly handle game_features(com.selvolio.android.data.db.GameFeature).\n"
                  + " Expected:\n" + _infoGameFeatures + "\n"
                  + " Found:\n" + _existingGameFeatures);
        }
      }
    }, "75abc239fff26c109e200ed17727da2f", "68b3d17e2b381b302596c4e718c7dc5a");
    // The helper is configured with the database name and the callback above. The factory from the
    // configuration then builds the helper used for every connection.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables or views are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created above for change notifications to fire on them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "regions","quick_launches","game_tiers","game_features");
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread throws when this is called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `regions`");
      _db.execSQL("DELETE FROM `quick_launches`");
      _db.execSQL("DELETE FROM `game_tiers`");
      _db.execSQL("DELETE FROM `game_features`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint and then VACUUM compact the file. VACUUM
      // cannot run inside a transaction, so it is skipped while the connection is still in an
      // outer transaction, such as when this is called inside runInTransaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: once the DAO is set, it is returned without locking. On a first call,
  // the re-check inside synchronized(this) ensures that threads racing here create only one
  // RegionDao_Impl.
  @Override
  public RegionDao regionDao() {
    if (_regionDao != null) {
      return _regionDao;
    } else {
      synchronized(this) {
        if(_regionDao == null) {
          _regionDao = new RegionDao_Impl(this);
        }
        return _regionDao;
      }
    }
  }

  // This uses the same lazy pattern as regionDao, locking on this database instance.
  @Override
  public QuickLaunchDao quickLaunchDao() {
    if (_quickLaunchDao != null) {
      return _quickLaunchDao;
    } else {
      synchronized(this) {
        if(_quickLaunchDao == null) {
          _quickLaunchDao = new QuickLaunchDao_Impl(this);
        }
        return _quickLaunchDao;
      }
    }
  }

  // Same lazy single-instance creation for GameTierDao_Impl.
  @Override
  public GameTierDao gameTierDao() {
    if (_gameTierDao != null) {
      return _gameTierDao;
    } else {
      synchronized(this) {
        if(_gameTierDao == null) {
          _gameTierDao = new GameTierDao_Impl(this);
        }
        return _gameTierDao;
      }
    }
  }

  // Same lazy single-instance creation for GameFeatureDao_Impl.
  @Override
  public GameFeatureDao gameFeatureDao() {
    if (_gameFeatureDao != null) {
      return _gameFeatureDao;
    } else {
      synchronized(this) {
        if(_gameFeatureDao == null) {
          _gameFeatureDao = new GameFeatureDao_Impl(this);
        }
        return _gameFeatureDao;
      }
    }
  }
}
