package com.zenmerex.router.im

import androidx.lifecycle.LiveData
import com.zenmerex.router.IProtocol

/**
 * Uploads the media files sent in chats.
 */
interface IImMediaUploadProvider : IProtocol {
    /**
     * Starts the upload unless one for the same file and targets is running or done; returns its
     * upload id.
     */
    fun execute(element: MUElement): String

    fun query(uploadId: String): LiveData<MURecord>?

    /**
     * True once the uploads of an earlier run are restored.
     */
    fun hasInitialized(): LiveData<Boolean>?
}
