/*
 * Holds one topic's data, including its creator, label and the cover URLs of its latest content;
 * @Keep stops code shrinking from removing or renaming the class.
 */
package com.zenmerex.router.collection

import androidx.annotation.Keep

@Keep
data class TopicInfo constructor(
    var author_id: String,
    var cover_url: String,
    var create_time: String,
    var creator: Creator,
    var description: String,
    var exclusive: Boolean,
    var fans_count: Int,
    var followed: Boolean,
    var id: String,
    var label: Label,
    var recommend: Int,
    var last_content_covers: List<String>,
    var status: Int,
    var title: String,
    var views_count: Int,
    var topic_waiting_tips: String,
    var trace_info: String? = "",
    var group_id: String,
    var is_join_group:Boolean/*团组标志*/
)
