/*
 * Describes one barrage comment with its author; id and start_time can be reassigned after
 * creation.
 */
package com.zenmerex.adventive.barrage

import androidx.annotation.Keep

@Keep
data class BarrageEntity(val author: Author, val author_id: String, val content: String, val content_id: String, val create_time: Int, var id: String, val is_self: Boolean, var start_time: Float) {
    /**
     * Body properties stay out of equals, hashCode, toString and copy.
     */
    var tag2: Any? = null
    var backGroupColor = -1
}
