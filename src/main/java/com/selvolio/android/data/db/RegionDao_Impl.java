/*
 * Stores and reads Region rows in the regions table of a Room database. save inserts a batch
 * inside one transaction, clear deletes every row, and list reads all rows back as Region objects.
 * The insert adapter and the shared delete statement are built once in the constructor and reused
 * on every later call.
 */
package com.selvolio.android.data.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class RegionDao_Impl implements RegionDao {
  private final RoomDatabase __db;

  /**
   * Binds one Region to the six placeholders of the insert, so the bind indexes 1 to 6 must follow
   * the column order written in the SQL.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRegion;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public RegionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRegion = new EntityInsertionAdapter<Region>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a primary key of 0 into NULL, so a Region whose key is still 0 gets a
        // fresh AUTOINCREMENT id, while a nonzero key is stored as given. OR ABORT makes a
        // duplicate key fail the statement.
        return "INSERT OR ABORT INTO `regions`(`id`,`region_id`,`name`,`host_name`,`country_code`,`auto`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Region value) {
        stmt.bindLong(1, value.getPrimaryKey());
        // Each String getter result is bound as SQL NULL when it is null, because bindString is
        // never handed null here.
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getHostname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHostname());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCountryCode());
        }
        if (value.getAuto() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAuto());
        }
      }
    };
    // This single compiled DELETE is handed out by acquire and returned by release, so repeated
    // clear calls reuse it.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM regions";
        return _query;
      }
    };
  }

  @Override
  public void save(final List<Region> regions) {
    // The batch runs in one transaction, so a failure partway rolls back rows already inserted
    // from this list. For example, in a list of 3 where the second row aborts, none of the 3 are
    // kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRegion.insert(regions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally so it goes back for reuse even when the delete
      // throws.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<Region> list() {
    final String _sql = "SELECT * FROM regions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is absent.
      final int _cursorIndexOfPrimaryKey = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("region_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfHostname = _cursor.getColumnIndexOrThrow("host_name");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
      final int _cursorIndexOfAuto = _cursor.getColumnIndexOrThrow("auto");
      // The list is presized to the row count, so an empty table yields an empty list rather than
      // null.
      final List<Region> _result = new ArrayList<Region>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Region _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpHostname;
        _tmpHostname = _cursor.getString(_cursorIndexOfHostname);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpAuto;
        _tmpAuto = _cursor.getString(_cursorIndexOfAuto);
        // The constructor takes only the five text columns, so the primary key is set afterwards
        // through its setter.
        _item = new Region(_tmpId,_tmpName,_tmpHostname,_tmpCountryCode,_tmpAuto);
        final long _tmpPrimaryKey;
        _tmpPrimaryKey = _cursor.getLong(_cursorIndexOfPrimaryKey);
        _item.setPrimaryKey(_tmpPrimaryKey);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
