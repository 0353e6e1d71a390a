/*
 * Carries the profile fields of a barrage author; @Keep keeps the class and its names through code
 * shrinking.
 */
package com.zenmerex.adventive.barrage

import androidx.annotation.Keep

@Keep
data class Author(val age: Int, val avatar: String, val gender: Int, val nickname: String, val uid: String, val avatar_thumb: String) {

    override fun toString(): String {
        return "Author(age=$age, avatar=$avatar, gender=$gender, nickname=$nickname, uid=$uid, avatar_thumb=$avatar_thumb)"
    }
}
