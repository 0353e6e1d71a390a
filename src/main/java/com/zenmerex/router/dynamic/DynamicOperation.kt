/*
 * Pairs an Operation with a post id; both fields can be reassigned.
 */
package com.zenmerex.router.dynamic

import androidx.annotation.Keep

@Keep
data class DynamicOperation(
    var mOperation: Operation,
    var post_id: String
)
