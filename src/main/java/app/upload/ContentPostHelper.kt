/*
 * Turns locally picked media into upload posts and passes them to the upload provider returned by
 * loadServer. syncContentToFavorite sends each media that has no mediaUrl down one of two paths.
 * Videos first suspend in loadVideoCover until a Glide target produces a cover image, and the
 * cover and video are then posted together. Other media go through uploadServerTasks, which builds
 * one post per media and, when syncing is requested, also stores a SyncDynamicRecord on the shared
 * scope. Posts use type 0, 1 or 2, and restoreUnfinishedTasks and observePostsByType work on those
 * stored and queued posts.
 */
package app.upload

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.image2.ImageLoader
import app.util.AppContextHolder
import app.util.MediaUtils2
import app.util.StoragePaths
import app.util.UriFileUtils
import app.util.UriUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.config.PictureMimeType
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.appDataBase
import com.zenmerex.router.db.AppDatabase
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider
import com.zenmerex.router.upload.MediaPostEntity
import com.zenmerex.router.upload.PostEntity
import com.zenmerex.router.upload.ServerPostEntity
import com.zenmerex.router.upload.SyncDynamicRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

object ContentPostHelper {
	/**
	 * Runs on the database executors; the SupervisorJob keeps one failed child from cancelling the
	 * other jobs launched here.
	 */
	val scope = CoroutineScope(SupervisorJob() + AppDatabase.globalExecutors.asCoroutineDispatcher())

	/**
	 * Returns realPath when set; otherwise a path naming no readable file gives length 0, so it is
	 * parsed as a Uri and resolved through UriFileUtils, and a non-empty file gives its absolute
	 * path.
	 */
	fun resolveRealPath(media: LocalMedia): String? {
		if (!media.realPath.isNullOrEmpty()) {
			return media.realPath
		}
		if (media.path.isNullOrEmpty()) {
			return null
		}
		return if (File(media.path).length() == 0L) {
			UriFileUtils.getPath(AdjectiveInitiator.application, Uri.parse(media.path))
		} else {
			File(media.path).absolutePath
		}
	}

	/**
	 * An empty favoriteId does nothing; media that already have a mediaUrl are skipped. Videos are
	 * handled one after another on Main, since each waits for its cover before the loop continues.
	 */
	fun syncContentToFavorite(list: List<LocalMedia>?, favoriteId: String, selectTopics: String) {
		if (favoriteId.isEmpty()) {
			return
		}
		GlobalScope.launch(Dispatchers.Main) {
			list?.filter { it.mediaUrl.isNullOrEmpty() }?.forEach {
				if (PictureMimeType.isHasVideo(it.mimeType)) {
					dynamicSyncVideoToFavorite(it, favoriteId, selectTopics)
				} else {
					publishMediaToCollection(it, favoriteId, selectTopics)
				}
			}
		}
	}

	/**
	 * media must not be null because of the !! on width. Duration is divided by 1000 with integer
	 * division, so 2500 becomes "2".
	 */
	suspend fun dynamicSyncVideoToFavorite(media: LocalMedia?, favoriteId: String, selectTopics: String) {
		val map = mapOf(
			"original" to "0",
			"description" to "",
			"duration" to ((media?.duration ?: 0) / 1000).toString(),
			"is_sync_dynamic" to "0",
			"content_type" to 2.toString(),
			"collection_id" to favoriteId,
			"topic_ids" to selectTopics,
			"publish_type" to 1.toString(),
			"width" to media!!.width.toString(),
			"height" to media.height.toString(),
			"length" to media.size.toString()
		)
		val cover = loadVideoCover(media)
		// When the cover cannot be loaded, the video is not uploaded at all.
		if (cover != null) {
			uploadVideoWithCover(map, cover, media)
		}
	}

	/**
	 * Suspends until VideoCoverTarget resumes with a cover media, or with null on failure.
	 */
	suspend fun loadVideoCover(media: LocalMedia?): LocalMedia? {
		return suspendCancellableCoroutine {
			ImageLoader.with(AppContextHolder.get()).load(media?.path).into(VideoCoverTarget(it, media))
		}
	}

	/**
	 * content_type is 1 here, while the video path uses 2.
	 */
	private fun publishMediaToCollection(media: LocalMedia, favoriteId: String, selectTopics: String) {
		val map = mapOf(
			"original" to "0",
			"description" to "",
			"duration" to 0.toString(),
			"is_sync_dynamic" to "0",
			"content_type" to 1.toString(),
			"collection_id" to favoriteId,
			"topic_ids" to selectTopics,
			"publish_type" to 1.toString()
		)
		uploadServerTasks(map, listOf(media))
	}

	fun uploadServerTasks(serverTaskParams: Map<String, String>, medias: List<LocalMedia>) {
		val tempMap = serverTaskParams.toMutableMap()
		// If any media has no resolvable path, no post is sent and no sync record is stored.
		if (medias.any { resolveRealPath(it).isNullOrEmpty() }) {
			return
		}
		if (!tempMap["is_sync_dynamic"].isNullOrEmpty() && tempMap["is_sync_dynamic"] == "1") {
			val params = mapOf(
				"post_type" to 1.toString(),
				"description" to (tempMap["description"] ?: ""),
				"topic_ids" to (tempMap["topic_ids"] ?: ""),
				"media_collection_id" to (tempMap["collection_id"] ?: ""),
				"media_count" to medias.size.toString(),
				"is_collection_sync" to "1"
			)
			val record = SyncDynamicRecord()
			record.syncId = UUID.randomUUID().toString()
			// Keeps at most the first nine media but records the full count, so twelve media store
			// nine with mediasTotalCount 12.
			record.medias = medias.take(9).toMutableList()
			record.mediasTotalCount = medias.size
			record.postParams = JSONObject(params).toString()
			// Every post built below gets this id through tempMap, which links it to the stored
			// record; the insert runs later on scope and is not awaited.
			tempMap["sync_dynamic_id"] = record.syncId
			scope.launch {
				val dao = AdjectiveInitiator.application.appDataBase().syncDynamicDao()
				dao.insertRecord(record)
			}
		}
		val posts = medias.map { media ->
			val mediaMap = LinkedHashMap<String, String>()
			mediaMap.putAll(tempMap)
			mediaMap["width"] = media.width.toString()
			mediaMap["height"] = media.height.toString()
			val realPath = resolveRealPath(media)
			// a media without a readable file aborts the whole batch
			if (realPath.isNullOrEmpty()) {
				// This return leaves uploadServerTasks itself, because map is inline, so none of
				// the posts built so far are executed.
				return
			}
			mediaMap["length"] = File(realPath).length().toString()
			if (PictureMimeType.isGif(media.mimeType)) {
				mediaMap["sub_type"] = "gif"
			}
			// With more than one media, no post carries the description; a single media keeps it.
			if (medias.size > 1) {
				mediaMap.remove("description")
			}
			val param = JSONObject(mediaMap).toString()
			// Each post is type 0 and holds exactly one media.
			ServerPostEntity(0, param, mutableListOf(MediaPostEntity(media, "feed")))
		}
		for (post in posts) {
			loadServer(IUploadProvider::class.java).execute(post)
		}
	}

	fun uploadVideoWithCover(serverTaskParams: Map<String, String>, cover: LocalMedia, video: LocalMedia) {
		// One type 0 post holds the cover before the video.
		val post = ServerPostEntity(0, JSONObject(serverTaskParams).toString(), mutableListOf(MediaPostEntity(cover, "feed"), MediaPostEntity(video, "feed")))
		loadServer(IUploadProvider::class.java).execute(post)
	}

	fun uploadFeedPosts(serverTaskParams: Map<String, String>, medias: List<LocalMedia>) {
		val mediaPosts = medias.map {
			MediaEntityMapper.createMediaPost(it, "feed")
		}
		// Type 1 puts all media in a single post, built by MediaEntityMapper.
		loadServer(IUploadProvider::class.java).execute(ServerPostEntity(1, JSONObject(serverTaskParams).toString(), mediaPosts.toMutableList()))
	}

	fun uploadAlbumPosts(serverTaskParams: Map<String, String>, medias: List<LocalMedia>) {
		// Type 2 posts tag every media "album" instead of "feed".
		loadServer(IUploadProvider::class.java).execute(ServerPostEntity(2, JSONObject(serverTaskParams).toString(), medias.map { MediaPostEntity(it, "album") }.toMutableList()))
	}

	fun restoreUnfinishedTasks() {
		// Reads stored posts on the executor threads, then switches to Main to hand them to the
		// provider.
		scope.launch {
			val dao = AdjectiveInitiator.application.appDataBase().postTaskDao()
			val entities = dao.queryAllPost()
			withContext(Dispatchers.Main) {
				val serverProvider = loadServer(IUploadProvider::class.java)
				entities.forEach {
					// Posts not in state 2 are reset to 0, together with their media not in state
					// 2, and run again. Posts in state 2 are only added to the provider's list
					// when its value is a MutableList.
					if (it.state != 2) {
						it.state = 0
						it.medias.filter { m ->
							m.state != 2
						}.forEach { m ->
							m.state = 0
						}
						serverProvider.execute(it)
					} else {
						(serverProvider.query().value as? MutableList)?.add(it)
					}
				}
			}
		}
	}

	fun observePostsByType(type: Int, owner: LifecycleOwner, observer: Observer<PostEntity>) {
		// Each emission of the list attaches the given observer to stateChange of every entity
		// whose type matches.
		loadServer(IUploadProvider::class.java).query().observe(owner, ServerPostObserver(type, owner, observer))
	}

	private class ServerPostObserver(private val type: Int, private val owner: LifecycleOwner, private val observer: Observer<PostEntity>) : Observer<List<ServerPostEntity>> {
		override fun onChanged(entities: List<ServerPostEntity>) {
			entities.filter { it.type == type }.forEach { entity ->
				entity.stateChange.observe(owner, observer)
			}
		}
	}

	/**
	 * Connects Glide's callbacks to the suspended loadVideoCover call, and resumes it exactly once
	 * per load outcome.
	 */
	private class VideoCoverTarget(private val cont: Continuation<LocalMedia?>, private val media: LocalMedia?) :
			CustomTarget<Drawable>() {

		override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
			val coverPath = media?.coverPath
			// An existing coverPath is reused without writing; otherwise the bitmap is saved to a
			// new temp file named with the current milliseconds.
			val savePath = if (coverPath.isNullOrEmpty()) (StoragePaths.getTempDirPath() + "/" + System.currentTimeMillis() + "_videocover.png") else coverPath
			// Assumes the loaded drawable is a BitmapDrawable.
			val bitmap = (drawable as BitmapDrawable).bitmap
			if (coverPath.isNullOrEmpty()) {
				MediaUtils2.saveBitmap(bitmap, savePath)
			}
			val localMedia = LocalMedia()
			localMedia.width = bitmap.width
			localMedia.height = bitmap.height
			localMedia.mimeType = "image/jpeg"
			localMedia.path = UriUtils.getUri(savePath).toString()
			localMedia.realPath = UriUtils.getPath(savePath)
			cont.resume(localMedia)
		}

		override fun onLoadFailed(errorDrawable: Drawable?) {
			super.onLoadFailed(errorDrawable)
			// Resuming with null makes dynamicSyncVideoToFavorite skip the upload.
			cont.resume(null)
		}

		override fun onLoadCleared(placeholder: Drawable?) {

		}
	}
}
