/*
 * Contract for sending one block with an upload id and token, reporting back through a callback,
 * and cancelling.
 */
package upload.analysis

import com.zenmerex.router.upload.MediaPostEntity

interface BlockUploader {

    fun uploadBlock(
        block: MediaPostEntity.FileBlock,
        uploadId: String,
        token: String,
        callback: (MediaPostEntity.FileBlock, String) -> Unit
    )

    fun cancel()
}
