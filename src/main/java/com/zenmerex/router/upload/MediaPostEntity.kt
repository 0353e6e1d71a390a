/*
 * Upload item that pairs an optional LocalMedia with a business type, and inherits observable
 * progress and state from PostEntity.
 */
package com.zenmerex.router.upload

import androidx.annotation.Keep
import com.zenmerex.router.album.LocalMedia
import java.io.File

@Keep
class MediaPostEntity(
    var media: LocalMedia?,
    var businessType: String
) : PostEntity() {
    var mediasServerUUid: String? = null
    override fun toString(): String {
        return "(state=${state},progress=${progress},mediasServerUUid=${mediasServerUUid}, media='${media}', businessType='${businessType}')"
    }

    @Keep
    data class FileBlock(
        var file: File,
        var length: Long = 0,
        var groupId: String = "",
        var groupIndex: Int = 0,
        var offset: Long = 0
    )
}
