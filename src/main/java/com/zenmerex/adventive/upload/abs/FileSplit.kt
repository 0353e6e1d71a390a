/*
 * Nests BlockEnery, which pairs a mutable offset with a mutable byte array.
 */
package com.zenmerex.adventive.upload.abs

import androidx.annotation.Keep

class FileSplit {
    @Keep
    class BlockEnery(var offset: Int, var bytes: ByteArray)

}
