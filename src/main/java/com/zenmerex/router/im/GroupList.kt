/*
 * Wraps a list of groups; @Keep stops shrinking from renaming its field.
 */
package com.zenmerex.router.im

import androidx.annotation.Keep

@Keep
data class GroupList(
    val groups: List<Group>
)
