/*
 * Turns picked local media into upload post entities, and those into server post entities.
 * createMediaPost wraps a LocalMedia and copies its server guid, which it requires whenever the
 * media already has a remote URL. toEntity calls buildVideoEntity when a media URL is present and
 * buildImageEntity otherwise, and both use the server UUID as the hash. The two builders derive
 * the type differently: the URL path maps contentType and subType, while the local path classifies
 * by MIME type through resolveMediaType.
 */
package app.upload

import com.zenmerex.adventive.upload.imp.tesk.DynamicServerPostTask
import com.luck.picture.lib.config.PictureMimeType
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.upload.MediaPostEntity
import app.upload.task.MediaPostTask
import java.io.File

object MediaEntityMapper {

    fun toEntity(mediaEntity: MediaPostEntity, serverUUID: String): DynamicServerPostTask.Entity {
        // Choosing by URL presence means any media with a URL goes through buildVideoEntity,
        // including images and gifs.
        if (hasMediaUrl(mediaEntity)) {
            return buildVideoEntity(mediaEntity, serverUUID)
        }
        return buildImageEntity(mediaEntity, serverUUID)
    }

    fun createMediaPost(localMedia: LocalMedia, businessType: String): MediaPostEntity {
        val mediaEntity = MediaPostEntity(localMedia, businessType)
        mediaEntity.mediasServerUUid = localMedia.mediaServerGuid
        if (!hasMediaUrl(mediaEntity)) {
            return mediaEntity
        }
        // A URL without a guid is rejected here, so toEntity later has a server id for URL-backed
        // media.
        if (mediaEntity.mediasServerUUid.isNullOrEmpty()) {
            throw RuntimeException("没有找到guid")
        }
        return mediaEntity
    }

    fun buildVideoEntity(
        mediaEntity: MediaPostEntity,
        serverUUID: String
    ): DynamicServerPostTask.Entity {
        // The duration is kept as stored, with no division by 1000 as in buildImageEntity, and
        // becomes 0 when media is null.
        val duration_f = (mediaEntity.media?.duration ?: 0L).toFloat()
        val hash =
            serverUUID      // media_type ： video, image, gif
        val high = mediaEntity.media?.height ?: 0
        val mediaType = mediaEntity.media?.contentType ?: ""
        val type = mediaEntity.media?.subType ?: ""
        val width = mediaEntity.media?.width ?: 0
        val size = mediaEntity.media?.size ?: 0L
        var mediaType2 = "video"
        // contentType "1" gives the subType itself when it equals MEDIA_TYPE_GIF, and "image" for
        // any other subType. Every other contentType becomes "video", including the empty string
        // used when media is null.
        when (mediaType) {
            "1" -> {
                mediaType2 = if (type == "MEDIA_TYPE_GIF") {
                    type
                } else {
                    "image"
                }
            }
            else -> {
                mediaType2 = "video"
            }
        }
        // The raw subType is passed as the extra last argument.
        return DynamicServerPostTask.Entity(
            duration_f,
            hash,
            high,
            mediaType2,
            width,
            size,
            type
        )
    }

    fun buildImageEntity(
        mediaEntity: MediaPostEntity,
        serverUUID: String
    ): DynamicServerPostTask.Entity {
        // The !! throws NullPointerException if media is null. A duration of 15000 becomes 15.0.
        val duration_f = mediaEntity.media!!.duration / 1000.0f
        val hash =
            serverUUID      // media_type : video, image, gif
        val high = mediaEntity.media?.height ?: 0
        val mediaType = resolveMediaType(mediaEntity.media)
        // A gif is sent with the type "image", while sub_type below keeps "gif".
        val type = if (mediaType == "gif") {
            "image"
        } else {
            mediaType
        }
        val width = mediaEntity.media?.width ?: 0
        // The size comes from the file on disk, not from the media's stored size.
        val size = File(mediaEntity.media?.realPath).length()
        val entity = DynamicServerPostTask.Entity(duration_f, hash, high, type, width, size)
        entity.sub_type = resolveMediaType(mediaEntity.media)
        // An oversize upload overrides the resolved sub_type with "large_video".
        if (MediaPostTask.exceedsSizeLimit(mediaEntity)) {
            entity.sub_type = "large_video"
        }
        return entity
    }

    fun resolveMediaType(media: LocalMedia?): String {
        val mimeType = media?.mimeType
        // Video is checked before gif, and anything matching neither counts as an image.
        return if (PictureMimeType.isHasVideo(mimeType)) {
            "video"
        } else if (PictureMimeType.isGif(mimeType)) {
            "gif"
        } else {
            "image"
        }
    }

    fun hasMediaUrl(mediaEntity: MediaPostEntity): Boolean {
        val mediaUrl = mediaEntity.media?.mediaUrl
        return !mediaUrl.isNullOrEmpty()
    }
}
