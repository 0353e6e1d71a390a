/*
 * Room entity keyed by syncId. It records a media list stored as JSON through LocalMediaConverter,
 * a parameter string, and the total and successful upload counts.
 */
package com.zenmerex.router.upload

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.zenmerex.router.album.LocalMedia

@Keep
@Entity
@TypeConverters(LocalMediaConverter::class)
class SyncDynamicRecord {
    @PrimaryKey
    var syncId: String = ""
    var medias: MutableList<LocalMedia> = mutableListOf()
    var postParams: String = ""
    var mediasTotalCount: Int = 0
    var mediasUploadSuccessCount: Int = 0
}
