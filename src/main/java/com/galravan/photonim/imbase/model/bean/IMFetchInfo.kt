/*
 * Holds one process-wide fetch count, with writes visible across threads.
 */
package com.galravan.photonim.imbase.model.bean

import androidx.annotation.Keep

@Keep
object IMFetchInfo {
    @Volatile
    var fetchTotalCount: Int = 0
}
