/*
 * Holds one record about a group entry: the question and answer, group and user ids, the user's
 * display name and avatar, a numeric state and a creation time, all mutable.
 */
package com.galravan.photonim.imbase.chat.demand.model

import androidx.annotation.Keep

@Keep
data class EntryGroupInfo(var answer: String,
                          var create_time: Int,
                          var group_id: String,
                          var group_title: String,
                          var question: String,
                          var record_id: String,
                          var state: Int,
                          var user_avatar: String,
                          var user_id: String,
                          var username: String)
