/*
 * Contract for producing a file's upload blocks as a flow and counting them beforehand.
 */
package upload.analysis

import com.zenmerex.router.upload.MediaPostEntity
import kotlinx.coroutines.flow.Flow
import java.io.File

interface FileAnalyzer {

    fun analyze(file : File) : Flow<MediaPostEntity.FileBlock>

    fun countBlocks(file: File) : Int
}
