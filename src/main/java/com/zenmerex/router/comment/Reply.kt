/*
 * Holds one reply to a comment: its author, mentioned users, like state, and the ids and names of
 * the user being replied to.
 */
package com.zenmerex.router.comment

import androidx.annotation.Keep

@Keep
data class Reply(
    val at_users: List<AtUserInfo>,
    //用户信息
    val author: Author,
    val author_id: String,
    var isUserOperation: Boolean = false,
    val comment_id: String,
    val content: String,
    val create_time: Long,
    val id: String,
    //是否点赞
    val in_like: Boolean,
    val is_author: Boolean,
    val is_self: Boolean,
    var reply_id: String? = "",
    var post_id: String? = "",
    val like_num: Int,
    var reply_to_user_id: String,
    var reply_to_username: String
)
