package app.util

import android.os.Environment
import java.io.File

object FileUtils {
    @JvmStatic fun isExternalStorageMounted() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /** True when [path] names a file that is there and not empty. */
    @JvmStatic fun isFileCached(path: String?) = !path.isNullOrEmpty() && isFileNonEmpty(File(path))
    @JvmStatic fun isFileNonEmpty(file: File?) = file != null && file.isFile && file.length() > 0
    @JvmStatic fun exists(file: File?) = file?.exists() == true
    @JvmStatic fun isFileExists(file: File?) = exists(file)

    /** The text after the last dot of the file name, or "". */
    @JvmStatic fun getFileExtension(path: String?) = File(path ?: "").name.substringAfterLast('.', "")

    @JvmStatic fun deleteDirectory(dir: File?) = dir?.deleteRecursively() == true
}
