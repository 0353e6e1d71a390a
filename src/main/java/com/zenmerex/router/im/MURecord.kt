package com.zenmerex.router.im

import androidx.annotation.Keep

/**
 * The upload of one chat media file. state: -1 new, 0 started, 1 sending, 2 done, 3 failed;
 * progress in percent, -1 when it failed; guid is the server's id of the uploaded file.
 */
@Keep
data class MURecord(
    var state: Int,
    var progress: Float,
    var uploadId: String?,
    var guid: String?,
    var element: MUElement,
    var compressPath: String? = null
)
