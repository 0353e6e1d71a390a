/*
 * Defines the Room database of post records and sync records, converting media fields with
 * MediaEntityConverter and handing out one DAO for each record type.
 */
package com.zenmerex.router.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.zenmerex.router.upload.MediaEntityConverter
import com.zenmerex.router.upload.ServerPostEntity
import com.zenmerex.router.upload.SyncDynamicRecord
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@Database(entities = [ServerPostEntity::class,SyncDynamicRecord::class], version = 2)
@TypeConverters(MediaEntityConverter::class)
abstract class AppDatabase : RoomDatabase() {
    companion object {
        /**
         * A single-thread executor, so tasks submitted to it run one after another, in submission
         * order.
         */
        var globalExecutors: ExecutorService = Executors.newSingleThreadExecutor()
    }

    abstract fun postTaskDao(): PostTaskDao

    abstract fun syncDynamicDao(): SyncDynamicDao
}
