/*
 * Defines the Room database for the group_if table, whose rows are GroupInfoL objects, at schema
 * version 2. getInstance lazily builds one shared instance through buildDatabase and keeps it in
 * the static instance field. Callers then reach the rows through getGroupDao.
 */
package com.galravan.photonim.imbase.utils.dbhelper.group;

import app.util2.db.group.GroupInfoDao;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Database(entities = {GroupInfoL.class}, version = 2, exportSchema = false)
public abstract class GroupDB extends RoomDatabase {
    public static volatile GroupDB instance;

    // The 1 -> 2 migration is built but never registered with the builder.
    static {
        new Migration(1, 2) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("ALTER TABLE group_if  ADD COLUMN name TEXT");
            }
        };
    }

    // Synchronized so two racing first calls cannot each build a database. Only the context from
    // the first call is used; later calls return the cached instance and ignore their argument.
    public static synchronized GroupDB getInstance(Context context) {
        if (instance == null)
            instance = buildDatabase(context);
        return instance;
    }

    abstract public GroupInfoDao getGroupDao();

    // Each call opens a new database object on the file group.db. Only getInstance caches the
    // result, so a direct call yields a separate instance on the same file.
    public static GroupDB buildDatabase(Context appContext) {
        return Room.databaseBuilder(appContext, GroupDB.class, "group.db")
                .build();
    }
}
