/*
 * Process-wide mutable holder for the current user's id and token.
 */
package com.zenmerex.im.model.singleton

import androidx.annotation.Keep

@Keep
object ImUserInfo {

    var userId: String = ""
    var token: String? = ""
}
