/*
 * Holds one post with its author, media, comments, topics, ratings and counters, and @Keep
 * preserves the field names for shrinking. Fields that change after loading, such as like_num,
 * in_like, comment_num, comments and medias, are var so the same object can be updated in place.
 * The collection fields stay as untyped Gson JsonElement values, and trace_info is nullable but
 * defaults to an empty string.
 */
package com.zenmerex.router.dynamic

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.zenmerex.router.comment.AtUserInfo
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.content.Topic

@Keep
data class Dynamic(
    val at_users: List<AtUserInfo>,
    val author: Author,
    val author_id: String,
    //分类
    val category: Int,
    var comment_num: Int,
    var comments: List<Comment>,
    val create_time: Int,
    val description: String,
    var in_like: Boolean,
    val is_self: Boolean,//是否是自己
    var like_num: Int,
    var medias: List<Media>,//媒体文件
    val options: List<String>,
    val post_id: String,//动态的id
    var post_rate: PostRate,
    //动态的类型
    val post_type: Int,
    val topics: List<Topic>,
    var user_rate: UserRate,
    var trace_info: String? = "",
    var collection: JsonElement?,
    var show_create_time:Boolean,
    var media_count:Long,
    var media_collection_id:String,
    var  media_collection:JsonElement?,
)
