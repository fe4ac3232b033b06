/*
 * Room data access object for game_tiers, turning GameTier objects into rows of id, name, days and
 * speed and back again. Each write runs in a transaction that commits only when the adapter call
 * returns normally, and list loads every tier at once.
 */
package com.selvolio.android.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class GameTierDao_Impl implements GameTierDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGameTier;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGameTier;

  /**
   * Holds one reusable compiled "DELETE FROM game_tiers", which deleteAll acquires and must
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GameTierDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGameTier = new EntityInsertionAdapter<GameTier>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a key of 0 into NULL, so the row gets a new id from SQLite. Any nonzero key
        // is written as given, and a duplicate aborts with an exception that rolls back the
        // enclosing transaction.
        return "INSERT OR ABORT INTO `game_tiers`(`id`,`name`,`days`,`speed`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GameTier value) {
        stmt.bindLong(1, value.getPrimaryKey());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getDays());
        stmt.bindLong(4, value.getSpeed());
      }
    };
    this.__deletionAdapterOfGameTier = new EntityDeletionOrUpdateAdapter<GameTier>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `game_tiers` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GameTier value) {
        // Rows are matched by id alone. In delete(List), handleMultiple runs this once per tier
        // within the same transaction.
        stmt.bindLong(1, value.getPrimaryKey());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM game_tiers";
        return _query;
      }
    };
  }

  @Override
  public void save(List<GameTier> gameTiers) {
    __db.beginTransaction();
    try {
      // The single-item and list saves differ only in the adapter overload. A throw from insert
      // skips setTransactionSuccessful, so endTransaction rolls the whole batch back.
      __insertionAdapterOfGameTier.insert(gameTiers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(GameTier gameTier) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfGameTier.insert(gameTier);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<GameTier> gameTiers) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfGameTier.handleMultiple(gameTiers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(GameTier gameTier) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfGameTier.handle(gameTier);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired outside the transaction and released in finally after
    // endTransaction, so it is returned whether the delete succeeds or throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<GameTier> list() {
    // With no ORDER BY, the tiers come back in whatever order SQLite yields them, and callers
    // cannot rely on that order.
    final String _sql = "SELECT * FROM game_tiers";
    // Zero bind arguments are declared because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDays = _cursor.getColumnIndexOrThrow("days");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final List<GameTier> _result = new ArrayList<GameTier>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GameTier _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpDays;
        _tmpDays = _cursor.getInt(_cursorIndexOfDays);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        // id is not a constructor argument, so it is copied in with setPrimaryKey after the object
        // is built.
        _item = new GameTier(_tmpName,_tmpDays,_tmpSpeed);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setPrimaryKey(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
