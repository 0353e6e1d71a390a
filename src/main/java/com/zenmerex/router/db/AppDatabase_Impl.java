/*
 * Builds the Room database over two tables, ServerPostEntity and SyncDynamicRecord, and hands out
 * one shared DAO instance for each. createOpenHelper wires a RoomOpenHelper delegate that creates,
 * drops, validates and opens the schema at version 2. The SQLite helper factory from the
 * configuration then owns the connection. onOpen stores the live database and starts the
 * invalidation tracker, which watches both table names so observers learn of writes made through
 * the DAOs. clearAllTables empties both tables in one transaction and then compacts the file.
 */
package com.zenmerex.router.db;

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

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Written once under the lock in postTaskDao. It is volatile so that a thread which sees it
   * non-null outside the lock also sees a fully built DAO.
   */
  public volatile PostTaskDao _postTaskDao;

  /**
   * Follows the same lazy, double-checked pattern as _postTaskDao and is guarded by the same
   * monitor, this.
   */
  public volatile SyncDynamicDao _syncDynamicDao;

  @Override
  public void clearAllTables() {
    // Room refuses this call on the main thread, because the deletes and the VACUUM below can
    // block for as long as the file is large.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so neither table is emptied unless the other is too.
      // An exception skips setTransactionSuccessful, and endTransaction then rolls both deletes
      // back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ServerPostEntity`");
      _db.execSQL("DELETE FROM `SyncDynamicRecord`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether it succeeded or not. A full WAL checkpoint moves
      // the logged pages into the main file so that VACUUM can reclaim them.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps stay empty. The listed names must match
    // the tables the DAOs write, or observers of those tables are never notified.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "ServerPostEntity","SyncDynamicRecord");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version. The two strings at the end of this call are the identity hash
    // and the legacy hash that RoomOpenHelper checks against the value stored in
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run again without error. postId autoincrements, while
        // SyncDynamicRecord is keyed by its text syncId, and unlike ServerPostEntity its
        // postParams column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ServerPostEntity` (`postId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `postParams` TEXT, `medias` TEXT NOT NULL, `progress` INTEGER NOT NULL, `state` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SyncDynamicRecord` (`syncId` TEXT NOT NULL, `mediasTotalCount` INTEGER NOT NULL, `mediasUploadSuccessCount` INTEGER NOT NULL, `medias` TEXT NOT NULL, `postParams` TEXT NOT NULL, PRIMARY KEY(`syncId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity so a later open can compare it with the hash passed to
        // RoomOpenHelper. This literal must stay identical to that argument.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6fc5165487f3d7de66ca45266762b0c2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration. After both drops, each registered callback is told, so
        // it can react to the lost data.
        _db.execSQL("DROP TABLE IF EXISTS `ServerPostEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `SyncDynamicRecord`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the tracker is initialised before any user callback runs, so
        // callbacks that query or observe tables find the database ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers Room left in place before migration steps alter the
        // schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Rebuilds the expected shape of each table and compares it with what TableInfo.read finds
        // on disk. In each Column, the third argument is NOT NULL and the fourth is the
        // primary-key position: 1 for the key column, 0 for the rest. The first table that differs
        // fails validation with both shapes in the message, and Room then refuses to open the
        // database.
        final HashMap<String, TableInfo.Column> _columnsServerPostEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsServerPostEntity.put("postId", new TableInfo.Column("postId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerPostEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerPostEntity.put("postParams", new TableInfo.Column("postParams", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerPostEntity.put("medias", new TableInfo.Column("medias", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerPostEntity.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerPostEntity.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServerPostEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServerPostEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServerPostEntity = new TableInfo("ServerPostEntity", _columnsServerPostEntity, _foreignKeysServerPostEntity, _indicesServerPostEntity);
        final TableInfo _existingServerPostEntity = TableInfo.read(_db, "ServerPostEntity");
        if (! _infoServerPostEntity.equals(_existingServerPostEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ServerPostEntity(com.zenmerex.router.upload.ServerPostEntity).\n"
                  + " Expected:\n" + _infoServerPostEntity + "\n"
                  + " Found:\n" + _existingServerPostEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsSyncDynamicRecord = new HashMap<String, TableInfo.Column>(5);
        // Here postParams is built as not-null, matching the CREATE statement above. Changing one
        // without the other makes every open fail validation.
        _columnsSyncDynamicRecord.put("syncId", new TableInfo.Column("syncId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDynamicRecord.put("mediasTotalCount", new TableInfo.Column("mediasTotalCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDynamicRecord.put("mediasUploadSuccessCount", new TableInfo.Column("mediasUploadSuccessCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDynamicRecord.put("medias", new TableInfo.Column("medias", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDynamicRecord.put("postParams", new TableInfo.Column("postParams", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncDynamicRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncDynamicRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncDynamicRecord = new TableInfo("SyncDynamicRecord", _columnsSyncDynamicRecord, _foreignKeysSyncDynamicRecord, _indicesSyncDynamicRecord);
        final TableInfo _existingSyncDynamicRecord = TableInfo.read(_db, "SyncDynamicRecord");
        if (! _infoSyncDynamicRecord.equals(_existingSyncDynamicRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "SyncDynamicRecord(com.zenmerex.router.upload.SyncDynamicRecord).\n"
                  + " Expected:\n" + _infoSyncDynamicRecord + "\n"
                  + " Found:\n" + _existingSyncDynamicRecord);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6fc5165487f3d7de66ca45266762b0c2", "318454175db61b0b5ada208a797966bf");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration chooses the SQLite implementation. A null name gives an
    // in-memory database, and the callback above runs when a connection is first opened.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public PostTaskDao postTaskDao() {
    // Takes a fast path without locking once the DAO exists. The second check inside the lock
    // stops two threads from each building their own instance.
    if (_postTaskDao != null) {
      return _postTaskDao;
    } else {
      synchronized(this) {
        if(_postTaskDao == null) {
          _postTaskDao = new PostTaskDao_Impl(this);
        }
        return _postTaskDao;
      }
    }
  }

  @Override
  public SyncDynamicDao syncDynamicDao() {
    if (_syncDynamicDao != null) {
      return _syncDynamicDao;
    } else {
      synchronized(this) {
        if(_syncDynamicDao == null) {
          _syncDynamicDao = new SyncDynamicDao_Impl(this);
        }
        return _syncDynamicDao;
      }
    }
  }
}
