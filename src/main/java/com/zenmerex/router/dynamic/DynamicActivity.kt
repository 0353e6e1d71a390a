/*
 * Immutable holder for an activity's id, banner image URL, title and link.
 */
package com.zenmerex.router.dynamic

import androidx.annotation.Keep

@Keep
data class DynamicActivity(

    val activity_id  : String,
    val banner_img_url: String,
    val title        : String,
    val url          : String

)
