/*
 * Room access to sync records: add or replace, update, and look up by syncId.
 */
package com.zenmerex.router.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zenmerex.router.upload.SyncDynamicRecord

@Dao
interface SyncDynamicDao {
    /**
     * //插入一个发送记录
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecord(post: SyncDynamicRecord)

    /**
     * //缓存发送记录
     */
    @Update
    suspend fun uploadRecord(post: SyncDynamicRecord)

    /**
     * //查询缓存
     */
    @Query("SELECT * FROM syncdynamicrecord WHERE syncId = :syncid")
    suspend fun queryRecord(syncid: String): List<SyncDynamicRecord>

}
