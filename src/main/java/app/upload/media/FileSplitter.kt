/*
 * Loads a file into memory as byte chunks tagged with their starting offsets, cutting a chunk once
 * the buffer reaches blockSize and keeping any remainder as the last chunk; an empty file gives an
 * empty list.
 */
package app.upload.media

import com.zenmerex.adventive.upload.abs.FileSplit.BlockEnery
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

class FileSplitter {

    fun splitToBlocks(file: File, blockSize: Int): MutableList<BlockEnery> {
        val blocks = mutableListOf<BlockEnery>()

        val inputFile = file
        val inputStream = BufferedInputStream(FileInputStream(inputFile))
        val byteArrayOutputStream = ByteArrayOutputStream(blockSize)
        // With blockSize 838860, reads take up to 8388 bytes, so the 101st full read closes a
        // chunk of 847188 bytes; a blockSize under 100 yields an empty array and no chunks.
        val byteArray = ByteArray(blockSize / 100)

        var bytesRead: Int

        var index = 0

        while (inputStream.read(byteArray).also { bytesRead = it } > 0) {
            byteArrayOutputStream.write(byteArray, 0, bytesRead)
            val size = byteArrayOutputStream.size()
            if (size >= blockSize) {
                blocks.add(BlockEnery(index, byteArrayOutputStream.toByteArray()))
                // Offsets advance by the real chunk size.
                index += size
                byteArrayOutputStream.reset()
            }

        }

        if (byteArrayOutputStream.size() > 0) {
            blocks.add(BlockEnery(index, byteArrayOutputStream.toByteArray()))
        }

        byteArrayOutputStream.reset()
        byteArrayOutputStream.close()
        inputStream.close()
        return blocks
    }
}
