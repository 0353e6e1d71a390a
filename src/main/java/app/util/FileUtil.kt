package app.util

import java.io.File

object FileUtil {
    /** Writes [bytes] to the file [name] in the folder [dirPath] (replacing it) and returns that file. */
    @JvmStatic
    fun createFileWithBytes(dirPath: String, bytes: ByteArray, name: String): File =
        File(dirPath, name).apply { parentFile?.mkdirs(); writeBytes(bytes) }
}
