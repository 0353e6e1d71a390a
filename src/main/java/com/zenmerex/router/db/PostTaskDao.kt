/*
 * Room access to cached post records: add or replace, update, read every row, and delete.
 */
package com.zenmerex.router.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zenmerex.router.upload.ServerPostEntity

@Dao
interface PostTaskDao {
    /**
     * //插入一个发送记录
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPost(post: ServerPostEntity): Long

    /**
     * //缓存发送记录
     */
    @Update
    suspend fun uploadPost(post: ServerPostEntity)

    /**
     * //查询缓存
     */
    @Query("SELECT * FROM serverpostentity")
    suspend fun queryAllPost(): List<ServerPostEntity>

    /**
     * //删除缓存
     */
    @Delete
    suspend fun deletePost(post: ServerPostEntity)
}
