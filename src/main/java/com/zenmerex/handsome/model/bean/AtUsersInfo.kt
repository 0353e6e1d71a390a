/*
 * A mutable data class grouping an AtUserInfo list with a content string.
 */
package com.zenmerex.handsome.model.bean

import androidx.annotation.Keep

@Keep
data class AtUsersInfo(var list: MutableList<AtUserInfo>,
                       var content:String)
