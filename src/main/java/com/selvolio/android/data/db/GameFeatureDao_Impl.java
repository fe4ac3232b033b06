/*
 * Room data access object for the game_features table, mapping GameFeature objects to rows with
 * columns id, identifier and tier_id. Insert and delete go through adapters built once in the
 * constructor. Each write method wraps its work in a transaction that commits only if no exception
 * escapes, and list reads the features of one tier back into new objects.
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

public final class GameFeatureDao_Impl implements GameFeatureDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGameFeature;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGameFeature;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GameFeatureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGameFeature = new EntityInsertionAdapter<GameFeature>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a primary key of 0 into NULL, so SQLite assigns a fresh id. A feature
        // with key 7 is inserted with id 7, and a clash with an existing id aborts the statement
        // and throws.
        return "INSERT OR ABORT INTO `game_features`(`id`,`identifier`,`tier_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GameFeature value) {
        stmt.bindLong(1, value.getPrimaryKey());
        // A null identifier is stored as SQL NULL instead of being passed to bindString.
        if (value.getIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdentifier());
        }
        stmt.bindLong(3, value.getTierId());
      }
    };
    this.__deletionAdapterOfGameFeature = new EntityDeletionOrUpdateAdapter<GameFeature>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `game_features` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GameFeature value) {
        // Only the primary key is bound, so the object's other fields play no part in which row is
        // deleted.
        stmt.bindLong(1, value.getPrimaryKey());
      }
    };
    // The compiled statement is shared and handed out through acquire and release, so deleteAll
    // must return it in every case.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM game_features";
        return _query;
      }
    };
  }

  @Override
  public void save(List<GameFeature> gameFeatures) {
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so a
      // list is saved whole or not at all.
      __insertionAdapterOfGameFeature.insert(gameFeatures);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(GameFeature gameFeature) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfGameFeature.insert(gameFeature);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<GameFeature> gameFeatures) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfGameFeature.handleMultiple(gameFeatures);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(GameFeature gameFeature) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfGameFeature.handle(gameFeature);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is taken before the transaction opens and given back after it ends, inside
    // finally, so a failed delete still releases it.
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
  public List<GameFeature> list(long tierId) {
    final String _sql = "SELECT * FROM game_features WHERE tier_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tierId);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdentifier = _cursor.getColumnIndexOrThrow("identifier");
      final int _cursorIndexOfTierId = _cursor.getColumnIndexOrThrow("tier_id");
      // The list is sized from the row count, and it is empty, not null, when the tier has no
      // features.
      final List<GameFeature> _result = new ArrayList<GameFeature>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GameFeature _item;
        final String _tmpIdentifier;
        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
        final long _tmpTierId;
        _tmpTierId = _cursor.getLong(_cursorIndexOfTierId);
        // The constructor takes only identifier and tier, so the id is set afterwards through
        // setPrimaryKey.
        _item = new GameFeature(_tmpIdentifier,_tmpTierId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setPrimaryKey(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Closing the cursor and releasing the query in finally frees both even when a column lookup
      // throws.
      _statement.release();
    }
  }
}
