/*
 * Concrete ProfileDB that Room instantiates. It creates and checks the profile table, forwards
 * open and create events to builder callbacks, tracks changes to profile, clears its data and
 * lazily creates the single ProfileDao. createOpenHelper ties these together: RoomOpenHelper calls
 * createAllTables for a new file, runs the registered migrations and then validateMigration for an
 * old one, and calls onOpen on every open. The column list, the expected TableInfo and the
 * identity hash stored in room_master_table must stay in step.
 */
package com.galravan.photonim.imbase.utils.dbhelper.profile;

import app.profile.ProfileDao;
import app.profile.ProfileDaoImpl;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class ProfileDB_Impl extends ProfileDB {
    /**
     * Volatile so getProfileDao's lock-free first read never sees a partly built DAO.
     */
    public volatile ProfileDao profileDao;

    public ProfileDB_Impl() {
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 3 here matches the @Database version, and the first hash string matches the one
        // inserted below; RoomOpenHelper compares it with the stored value whenever the file is
        // opened.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // userId is the NOT NULL key, icon and name are nullable, and mute is NOT NULL,
                // matching the int field and the v2 to v3 migration.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`userId` TEXT NOT NULL, `icon` TEXT, `name` TEXT, `mute` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash in the single row with id 42, replacing any earlier
                // value.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5ad9f7ed4dc24c6fee46dfdc3c1150e7\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only profile; the metadata table stays.
                _db.execSQL("DROP TABLE IF EXISTS `profile`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // A null or empty callback list means nothing is forwarded;
                // ProfileDB.buildDatabase registers none.
                if (ProfileDB_Impl.this.mCallbacks != null) {
                    int _size = ProfileDB_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((Callback)ProfileDB_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Sets the open connection before initialising the tracker and notifying
                // callbacks, so both see a usable database.
                ProfileDB_Impl.this.mDatabase = _db;
                ProfileDB_Impl.this.internalInitInvalidationTracker(_db);
                if (ProfileDB_Impl.this.mCallbacks != null) {
                    int _size = ProfileDB_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((Callback)ProfileDB_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }

            }

            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                // Expected profile shape. The last Column argument is the primary-key position: 1
                // for userId and 0 for the rest. The notNull flags must match the migrations' DDL,
                // so name stays nullable and mute is NOT NULL.
                HashMap<String, TableInfo.Column> _columnsProfile = new HashMap(4);
                _columnsProfile.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
                _columnsProfile.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
                _columnsProfile.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsProfile.put("mute", new TableInfo.Column("mute", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysProfile = new HashSet(0);
                HashSet<TableInfo.Index> _indicesProfile = new HashSet(0);
                TableInfo _infoProfile = new TableInfo("profile", _columnsProfile, _foreignKeysProfile, _indicesProfile);
                // Compares the real table, as read from the file, with the expected one and throws
                // on any difference, which aborts the open.
                TableInfo _existingProfile = TableInfo.read(_db, "profile");
                if (!_infoProfile.equals(_existingProfile)) {
                    throw new IllegalStateException("Migration didn't properly handle profile(com.galravan.photonim.imbase.utils.dbhelper.profile.Profile).\n Expected:\n" + _infoProfile + "\n Found:\n" + _existingProfile);
                }
            }
        }, "5ad9f7ed4dc24c6fee46dfdc3c1150e7", "6563558283cc46100585e3a393c371a9");
        // Uses the builder's name, profile.db, and its helper factory to create the SQLite helper
        // with this callback.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Observers are notified of changes to profile only.
        return new InvalidationTracker(this, "profile");
    }

    @Override
    public void clearAllTables() {
        // Rejects main-thread calls unless the builder permitted them.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // A failed delete is rolled back because setTransactionSuccessful is then never
            // reached before endTransaction.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `profile`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Flushes the write-ahead log, then reclaims space with VACUUM, which SQLite refuses
            // inside a transaction; it is therefore skipped if an outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    @Override
    public ProfileDao getProfileDao() {
        // The unlocked check makes repeat calls cheap. The locked recheck stops two first callers
        // from each creating a ProfileDaoImpl.
        if (this.profileDao != null) {
            return this.profileDao;
        } else {
            synchronized(this) {
                if (this.profileDao == null) {
                    this.profileDao = new ProfileDaoImpl(this);
                }

                return this.profileDao;
            }
        }
    }
}
