/*
 * Concrete GroupDB that Room instantiates, supplying the open helper, the change tracker, table
 * clearing and the DAO. createOpenHelper wraps a RoomOpenHelper delegate whose hooks Room drives:
 * createAllTables on a fresh file, validateMigration after an upgrade, and onCreate/onOpen to
 * forward lifecycle events to registered callbacks. The DDL, the expected TableInfo and the
 * identity hash all describe one schema and must change together.
 */
package com.galravan.photonim.imbase.utils.dbhelper.group;

import app.util2.db.group.GroupInfoDao;
import app.util2.db.group.GroupInfoDao_Impl;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class GroupDB_Impl extends GroupDB {
    /**
     * Volatile so the unlocked read in getGroupDao sees a fully constructed DAO published by
     * another thread.
     */
    public volatile GroupInfoDao groupDao;

    public GroupDB_Impl() {
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The version 2 passed here must equal the @Database version. The first hash string is the
        // one createAllTables writes; RoomOpenHelper compares the stored value against it on open
        // to detect a schema that doesn't match this code.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // One column per GroupInfoL field. The primitive int and boolean fields become NOT
                // NULL INTEGER, while the boxed Boolean muted and the String fields stay nullable.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `group_if` (`group_id` TEXT NOT NULL, `avatar_url` TEXT, `group_type` INTEGER NOT NULL, `member_num` INTEGER NOT NULL, `muted` INTEGER, `status` INTEGER NOT NULL, `title` TEXT, `isExit` INTEGER NOT NULL, PRIMARY KEY(`group_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Keeps a single row with id 42, and INSERT OR REPLACE overwrites it rather than
                // adding another.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a4673e7330b74f197d41dc3fc7d75095\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity table is dropped; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `group_if`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callback was added to the builder, as in
                // GroupDB.buildDatabase, so this loop then does nothing.
                if (GroupDB_Impl.this.mCallbacks != null) {
                    int _size = GroupDB_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((Callback)GroupDB_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before the invalidation tracker is initialised, so the
                // tracker's setup and the callbacks below run against this open connection.
                GroupDB_Impl.this.mDatabase = _db;
                GroupDB_Impl.this.internalInitInvalidationTracker(_db);
                if (GroupDB_Impl.this.mCallbacks != null) {
                    int _size = GroupDB_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((Callback)GroupDB_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }

            }

            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                // Expected shape of group_if. In TableInfo.Column(name, type, notNull,
                // primaryKeyPosition), position 1 marks group_id as the first and only key column,
                // and 0 means the column is not part of the key.
                HashMap<String, TableInfo.Column> _columnsGroupIf = new HashMap(8);
                _columnsGroupIf.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 1));
                _columnsGroupIf.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0));
                _columnsGroupIf.put("group_type", new TableInfo.Column("group_type", "INTEGER", true, 0));
                _columnsGroupIf.put("member_num", new TableInfo.Column("member_num", "INTEGER", true, 0));
                _columnsGroupIf.put("muted", new TableInfo.Column("muted", "INTEGER", false, 0));
                _columnsGroupIf.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                _columnsGroupIf.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsGroupIf.put("isExit", new TableInfo.Column("isExit", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysGroupIf = new HashSet(0);
                HashSet<TableInfo.Index> _indicesGroupIf = new HashSet(0);
                TableInfo _infoGroupIf = new TableInfo("group_if", _columnsGroupIf, _foreignKeysGroupIf, _indicesGroupIf);
                // Reads the table's actual columns, foreign keys and indices from the file. Any
                // difference from the expected TableInfo throws, and the open fails with both
                // shapes in the message.
                TableInfo _existingGroupIf = TableInfo.read(_db, "group_if");
                if (!_infoGroupIf.equals(_existingGroupIf)) {
                    throw new IllegalStateException("Migration didn't properly handle group_if(com.galravan.photonim.imbase.utils.dbhelper.group.GroupInfoL).\n Expected:\n" + _infoGroupIf + "\n Found:\n" + _existingGroupIf);
                }
            }
        }, "a4673e7330b74f197d41dc3fc7d75095", "c8817d32012791a62e0df0b39d2fa68c");
        // The file name comes from the builder's configuration, here group.db, and the SQLite
        // helper is made by whichever factory that configuration carries.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Only writes to group_if notify observers registered with this tracker.
        return new InvalidationTracker(this, "group_if");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction. If it throws before setTransactionSuccessful,
            // endTransaction in finally rolls it back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `group_if`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint moves write-ahead-log pages into the main file. VACUUM cannot run
            // inside a transaction, so it is skipped when the caller still holds an outer one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    @Override
    public GroupInfoDao getGroupDao() {
        // Double-checked locking: the fast path takes no lock, and the second null check under the
        // lock ensures only one GroupInfoDao_Impl is ever created per database.
        if (this.groupDao != null) {
            return this.groupDao;
        } else {
            synchronized(this) {
                if (this.groupDao == null) {
                    this.groupDao = new GroupInfoDao_Impl(this);
                }

                return this.groupDao;
            }
        }
    }
}
