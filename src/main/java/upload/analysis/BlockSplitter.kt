/*
 * Contract for turning a file into a list of upload blocks.
 */
package upload.analysis

import com.zenmerex.router.upload.MediaPostEntity
import java.io.File

interface BlockSplitter {

    fun split(file: File): List<MediaPostEntity.FileBlock>
}
