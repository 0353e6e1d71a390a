/*
 * Streams a file as upload blocks: analyze reads it in reads of one hundredth of the threshold,
 * and each time the buffer reaches 838860 bytes it writes that chunk to a cache temp file and
 * emits a block for it; any remainder becomes the last block. countBlocks runs the same chunking
 * but discards the bytes, so a caller can learn the total before collecting. Emitted blocks carry
 * the file length and index, an empty upload id and offset 0.
 */
package app.upload.media

import android.util.Log
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.adventive.upload.abs.FileSplit.BlockEnery
import com.zenmerex.router.upload.MediaPostEntity
import app.util.FileUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import upload.analysis.FileAnalyzer
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

class StreamingFileAnalyzer : FileAnalyzer {

    val blockSize = 838860.8

    /**
     * The flow is cold, so each collection reopens the file, and the finally block closes the
     * stream even when collection is cancelled or emit throws.
     */
    override fun analyze(file: File): Flow<MediaPostEntity.FileBlock> = flow {
        var index = 0
        val inputFile = file
        val inputStream = BufferedInputStream(FileInputStream(inputFile))
        try {
        val byteArrayOutputStream = ByteArrayOutputStream(blockSize.toInt())
        val byteArray = ByteArray(blockSize.toInt() / 100)

        var bytesRead: Int

        var offset = 0

        while (inputStream.read(byteArray).also { bytesRead = it } > 0) {
            byteArrayOutputStream.write(byteArray, 0, bytesRead)
            val size = byteArrayOutputStream.size()
            if (size >= blockSize.toInt()) {

                val block = blockOf(index, BlockEnery(offset, byteArrayOutputStream.toByteArray()), inputFile.length())

                // Emit suspends until the collector has handled the block, so unless the collector
                // buffers, reading waits for each block.
                emit(block)

                Log.e("UploadLargeFile", "analyzer index: $index")

                byteArrayOutputStream.reset()

                // Offset advances by the real chunk size, which can pass the threshold, e.g.
                // 847188 after 101 full reads of 8388 bytes.
                offset += size
                index++
            }
        }

        if (byteArrayOutputStream.size() > 0) {
            val block = blockOf(index, BlockEnery(offset, byteArrayOutputStream.toByteArray()), inputFile.length())
            emit(block)

            Log.e("UploadLargeFile", "analyzer index: $index")
        }

        byteArrayOutputStream.reset()
        byteArrayOutputStream.close()
        } finally {
            inputStream.close()
        }
    }

    /**
     * Counts one block per filled buffer plus one for a non-empty remainder, so an empty file
     * gives 0 and a file of 1000000 bytes gives 2.
     */
    override fun countBlocks(file: File): Int {
        var index = 0
        val inputFile = file
        val inputStream = BufferedInputStream(FileInputStream(inputFile))
        val byteArrayOutputStream = ByteArrayOutputStream(blockSize.toInt())
        val byteArray = ByteArray(blockSize.toInt() / 100)

        var bytesRead: Int

        while (inputStream.read(byteArray).also { bytesRead = it } > 0) {
            byteArrayOutputStream.write(byteArray, 0, bytesRead)
            val size = byteArrayOutputStream.size()
            if (size >= blockSize.toInt()) {
                byteArrayOutputStream.reset()
                index++
            }
        }

        val size = byteArrayOutputStream.size()
        if (size > 0) {
            Log.e("UploadLargeFile", "analyzer index: $index")
            index++
        }

        byteArrayOutputStream.reset()
        byteArrayOutputStream.close()
        inputStream.close()
        return index
    }

    private fun blockOf(index: Int, enery: BlockEnery, length: Long): MediaPostEntity.FileBlock {

        val path = AdjectiveInitiator.context.cacheDir.absolutePath + "/uploadtemp"

        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdir()
        }


            // The name is built from the directory name and index only, so chunk files from
            // different source files with the same index get the same name.
            val name = dir.name + "_temp_" + index
            val filePath = FileUtil.createFileWithBytes(path, enery.bytes, name)
            val block = MediaPostEntity.FileBlock(
                filePath,
                length,
                "",
                index,
                0
            )
        // Releases the chunk's bytes once they are written.
        enery.bytes = byteArrayOf()

        return block
    }
}
