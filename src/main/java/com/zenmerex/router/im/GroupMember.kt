package com.zenmerex.router.im

import androidx.annotation.Keep

/**
 * A member of a group. role: 1 member, 2 owner, 3 admin; mute: 1 when muted in the group.
 */
@Keep
data class GroupMember(
    val age: Int = 0,
    val avatar: String = "",
    val avatar_thumb: String = "",
    val gender: Int = 0,
    val glevel: Int = 0,
    val nickname: String = "",
    val relationship: Int = 0,
    var role: Int = 0,
    val type: Int = 0,
    val uid: String = "",
    val top: Boolean = false,
    val clevel: Int = 0,
    val reserve: String = "",
    val username: String = "",
    var mute: Int = 0
)
