/*
 * Room data access object for quick_launches, storing QuickLaunch objects as rows of id, app_name,
 * package_name, icon_uri, rank and fallback_url. Insert, delete and update each use an adapter
 * built once in the constructor. Each runs inside a transaction that commits only if the adapter
 * call returns normally, and list returns all rows sorted by rank.
 */
package com.selvolio.android.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class QuickLaunchDao_Impl implements QuickLaunchDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfQuickLaunch;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfQuickLaunch;

  /**
   * Update adapter that rewrites every column of the row whose id equals the object's primary key.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfQuickLaunch;

  public QuickLaunchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuickLaunch = new EntityInsertionAdapter<QuickLaunch>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a primary key of 0 as NULL, so SQLite picks a new id. A nonzero key
        // that already exists makes OR ABORT throw, and the surrounding transaction is then rolled
        // back.
        return "INSERT OR ABORT INTO `quick_launches`(`id`,`app_name`,`package_name`,`icon_uri`,`rank`,`fallback_url`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuickLaunch value) {
        stmt.bindLong(1, value.getPrimaryKey());
        // Each text column takes SQL NULL when its getter returns null, so a null name, package,
        // icon or fallback value round-trips as null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
        if (value.getIconUri() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconUri());
        }
        stmt.bindLong(5, value.getRank());
        if (value.getFallbackUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFallbackUrl());
        }
      }
    };
    this.__deletionAdapterOfQuickLaunch = new EntityDeletionOrUpdateAdapter<QuickLaunch>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `quick_launches` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuickLaunch value) {
        // Only the key matters for deletion, and a key with no matching row deletes nothing and
        // raises no error.
        stmt.bindLong(1, value.getPrimaryKey());
      }
    };
    this.__updateAdapterOfQuickLaunch = new EntityDeletionOrUpdateAdapter<QuickLaunch>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice: SET id = ? rewrites it to the same key bound in WHERE id = ?, so
        // an update never moves a row to a new id. For example, key 5 updates row 5 and leaves it
        // as 5, and if no row 5 exists nothing changes.
        return "UPDATE OR ABORT `quick_launches` SET `id` = ?,`app_name` = ?,`package_name` = ?,`icon_uri` = ?,`rank` = ?,`fallback_url` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuickLaunch value) {
        stmt.bindLong(1, value.getPrimaryKey());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
        if (value.getIconUri() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconUri());
        }
        stmt.bindLong(5, value.getRank());
        if (value.getFallbackUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFallbackUrl());
        }
        // Binding the same key here as in parameter 1 is what keeps the row's id unchanged by the
        // update.
        stmt.bindLong(7, value.getPrimaryKey());
      }
    };
  }

  @Override
  public void save(List<QuickLaunch> quickLaunches) {
    __db.beginTransaction();
    try {
      // A throw from insert skips setTransactionSuccessful, so endTransaction discards the whole
      // list rather than keeping the rows already inserted.
      __insertionAdapterOfQuickLaunch.insert(quickLaunches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(QuickLaunch quickLaunch) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuickLaunch.insert(quickLaunch);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<QuickLaunch> quickLaunches) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfQuickLaunch.handleMultiple(quickLaunches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(QuickLaunch quickLaunch) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfQuickLaunch.handle(quickLaunch);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<QuickLaunch> quickLaunches) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per item inside this one transaction, so the batch
      // commits together or not at all.
      __updateAdapterOfQuickLaunch.handleMultiple(quickLaunches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(QuickLaunch quickLaunch) {
    __db.beginTransaction();
    try {
      __updateAdapterOfQuickLaunch.handle(quickLaunch);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<QuickLaunch> list() {
    // Rows are sorted by rank ascending, and rows with equal rank come back in an order SQL does
    // not fix.
    final String _sql = "SELECT * FROM quick_launches ORDER BY rank";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("app_name");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfIconUri = _cursor.getColumnIndexOrThrow("icon_uri");
      final int _cursorIndexOfRank = _cursor.getColumnIndexOrThrow("rank");
      final int _cursorIndexOfFallbackUrl = _cursor.getColumnIndexOrThrow("fallback_url");
      // Capacity is taken from the row count, and an empty table gives an empty list, not null.
      final List<QuickLaunch> _result = new ArrayList<QuickLaunch>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuickLaunch _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpIconUri;
        _tmpIconUri = _cursor.getString(_cursorIndexOfIconUri);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final String _tmpFallbackUrl;
        _tmpFallbackUrl = _cursor.getString(_cursorIndexOfFallbackUrl);
        // The constructor receives every column except id. setPrimaryKey fills that in afterwards
        // so later update and delete calls can match the row.
        _item = new QuickLaunch(_tmpName,_tmpPackageName,_tmpIconUri,_tmpRank,_tmpFallbackUrl);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setPrimaryKey(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the query are freed in finally even if a column lookup or read throws.
      _cursor.close();
      _statement.release();
    }
  }
}
