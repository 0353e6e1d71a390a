/*
 * Holds one comment with its Author, AtUserInfo list and nested Reply items; like_num, reply_num
 * and userAction can change after creation.
 */
package com.zenmerex.router.comment

import androidx.annotation.Keep

@Keep
data class Comment(
    val at_users: List<AtUserInfo>,
    val author: Author,
    val author_id: String,
    val content: String,
    val content_id: String,
    val create_time: Long,
    val id: String,
    val in_like: Boolean,
    val is_author: Boolean,
    val is_self: Boolean,
    var like_num: Int,
    val replies: List<Reply>,
    var post_id: String? = "",
    val comment_id: String? = "",
    var reply_num: Int,
    var userAction: Boolean = false,
    var reply_to_user_id: String? = "",
    var reply_to_username: String? = "",
    var reply_id: String? = "",
)
