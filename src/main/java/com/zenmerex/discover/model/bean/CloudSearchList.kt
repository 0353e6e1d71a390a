/*
 * Wraps a single copy-on-write string list for concurrent reads and writes.
 */
package com.zenmerex.discover.model.bean

import androidx.annotation.Keep
import java.util.concurrent.CopyOnWriteArrayList

@Keep
data class CloudSearchList(
    var list: CopyOnWriteArrayList<String>
)
