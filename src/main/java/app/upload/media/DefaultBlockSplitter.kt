/*
 * Cuts a file into chunks of about 838860 bytes, writes each chunk to its own file under the
 * cache's uploadtemp directory, and returns one block per chunk. All blocks from one call share a
 * random upload id and the whole file's length, and each keeps its chunk index and starting byte
 * offset.
 */
package app.upload.media

import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.router.upload.MediaPostEntity
import app.util.FileUtil
import upload.analysis.BlockSplitter
import java.io.File
import java.util.UUID

class DefaultBlockSplitter : BlockSplitter{
    private var blockSize = 838860.8
    override fun split(file: File): List<MediaPostEntity.FileBlock> {
        val uploadId = UUID.randomUUID()

        val blocks = mutableListOf<MediaPostEntity.FileBlock>()

        val blocksBytes = FileSplitter().splitToBlocks(file, blockSize.toInt())

        val path = AdjectiveInitiator.context.cacheDir.absolutePath + "/uploadtemp"

        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdir()
        }

        blocksBytes.forEachIndexed { index, blockEnery ->
            val name = file.name + "_temp_" + index
            val filePath = FileUtil.createFileWithBytes(path, blockEnery.bytes, name)
            blocks.add(MediaPostEntity.FileBlock(filePath, file.length(), uploadId.toString(), index, blockEnery.offset.toLong()))
            // Drops the chunk's bytes once they are on disk, so the list no longer holds file
            // contents.
            blockEnery.bytes = byteArrayOf()
        }
        blocksBytes.clear()
        return blocks
    }
}
