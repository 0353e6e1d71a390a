/*
 * Extends IProtocol with running, deleting, clearing and observing stored upload posts, each one a
 * ServerPostEntity.
 */
package com.zenmerex.router.upload

import androidx.lifecycle.LiveData
import com.zenmerex.router.IProtocol

interface IUploadProvider : IProtocol {
    /**
     * 执行上传任务
     */
    fun execute(post: ServerPostEntity)

    /**
     * 从数据库删除任务
     */
    fun remove(post: ServerPostEntity)

    /**
     * 清空数据库
     */
    fun clear()

    /**
     * 查询
     */
    fun query(): LiveData<List<ServerPostEntity>>
}
