/*
 * Defines the Room database for the profile table at schema version 3. getInstance lazily builds
 * one shared instance via buildDatabase, which registers two migrations so older files are
 * upgraded in place. Callers reach rows through getProfileDao.
 */
package com.galravan.photonim.imbase.utils.dbhelper.profile;

import app.profile.ProfileDao;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Database(entities = {Profile.class}, version = 3, exportSchema = false)
public abstract class ProfileDB extends RoomDatabase {
    public static volatile ProfileDB instance;

    // Adds name as nullable TEXT, so rows that existed at version 1 get NULL for it.
    public static Migration migrationV1toV2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE profile  ADD COLUMN name TEXT");
        }
    };

    // SQLite only accepts adding a NOT NULL column when it has a non-null default, so existing
    // rows receive mute = 0.
    public static Migration migrationV2toV3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE profile  ADD COLUMN mute INTEGER NOT NULL default 0");
        }
    };


    // The first caller's context builds the database, and later calls get the same object.
    public static synchronized ProfileDB getInstance(Context context) {
        if (instance == null)
            instance = buildDatabase(context);
        return instance;
    }

    abstract public ProfileDao getProfileDao();

    public static ProfileDB buildDatabase(Context appContext) {
        // For a version 1 file, Room runs both migrations in order (1 to 2, then 2 to 3) before
        // validating the schema.
        return Room.databaseBuilder(appContext, ProfileDB.class, "profile.db")
                .addMigrations(migrationV1toV2, migrationV2toV3)
                .build();
    }

}
