/*
 * Immutable media record of a post: image, video, dimensions and type.
 */
package com.zenmerex.router.dynamic

import androidx.annotation.Keep

@Keep
data class Media(
    val cover_url: String,
    val duration: Float,
    val guid: String,
    val height: Int,
    val image_url: String,
    val length: Int,
    val type: String,
    val video_url: String,
    val width  : Int,
    val post_id: String,
    val sub_type: String
){
    /**
     * True if sub_type equals "gif" or image_url ends with ".gif"; both checks are case-sensitive.
     */
    fun isGif() = sub_type.equals("gif") || (image_url.isNotEmpty() && image_url.endsWith(".gif"))
}
