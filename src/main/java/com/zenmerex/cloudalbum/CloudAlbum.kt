/*
 * Opens a cloud album picker from a coroutine or from a callback, and hands back the chosen
 * LocalMedia items. selectMedia builds an AlbumConfig with three tabs: one holding both the video
 * and image Media, one with video only and one with image only. It then calls selectSuspend, which
 * suspends until showAlbum's callback fires. showAlbum finds or adds a CloudAlbumHelperFragment,
 * without a container, under the companion's tag on the currently visible activity. It then stores
 * the callback on that fragment and launches it with the config.
 */
package com.zenmerex.cloudalbum

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.zenmerex.cloudalbum.model.CloudAlbumApi
import com.zenmerex.cloudalbum.view.f.CloudAlbumFragment
import com.zenmerex.cloudalbum.view.f.CloudAlbumHelperFragment
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CloudAlbum {

    companion object {
        /**
         * Fragment tag used both to look up an existing helper and to add a new one, so one helper
         * is reused per activity while the tag stays the same.
         */
        var tag = "handsome.cloud.album"

        suspend fun selectMedia(
            selectedLists: ArrayList<LocalMedia>,
            maxCount: Int
        ): List<LocalMedia> {
            val videoMedia: CloudAlbumApi.Media = CloudAlbumApi.Media(CloudAlbumFragment.videoType(), 9)
            // Each Media entry is built with limit 9 whatever maxCount is; maxCount travels
            // separately in the AlbumConfig.
            val imageMedia: CloudAlbumApi.Media = CloudAlbumApi.Media(CloudAlbumFragment.imageType(), 9)
            val allMedia: ArrayList<CloudAlbumApi.Media> = ArrayList()
            allMedia.add(videoMedia)
            allMedia.add(imageMedia)
            val videoOnly: ArrayList<CloudAlbumApi.Media> = ArrayList()
            videoOnly.add(videoMedia)
            val imageOnly: ArrayList<CloudAlbumApi.Media> = ArrayList()
            imageOnly.add(imageMedia)
            val tabs: ArrayList<CloudAlbumApi.Tab> = ArrayList<CloudAlbumApi.Tab>()
            tabs.add(CloudAlbumApi.Tab("全部", allMedia))
            tabs.add(CloudAlbumApi.Tab("视频", videoOnly))
            tabs.add(CloudAlbumApi.Tab("图片", imageOnly))

            // Suspends until the helper returns; an empty list means nothing was picked.
            return selectSuspend(
                CloudAlbumApi.AlbumConfig(
                    tabs, maxCount, "下一步", selectedLists
                )
            )
        }

        fun showAlbum(config: CloudAlbumApi.AlbumConfig, callBack: (List<LocalMedia>) -> Unit) {
            // With no visible activity nothing is shown and the callback gets an empty list.
            val activity = loadServer(IActivityOwner::class.java).curVisibleActivity()?.get()
            activity?.run {
                var f = supportFragmentManager.findFragmentByTag(tag)
                if (f == null) {
                    f = CloudAlbumHelperFragment()
                    // commitNow attaches the fragment synchronously, so launch below runs on an
                    // added fragment rather than one still queued.
                    supportFragmentManager.beginTransaction()
                            .add(f, tag)
                            .commitNowAllowingStateLoss()
                }
                // Remove the helper fragment once the host activity is destroyed
                lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event === Lifecycle.Event.ON_DESTROY) {
                            // Uses the fragment captured at setup; allowing state loss keeps the
                            // removal from throwing when the activity state is already saved.
                            supportFragmentManager.beginTransaction()
                                    .remove(f!!)
                                    .commitAllowingStateLoss()
                        }
                    }
                })
                // A fragment of another type under the same tag makes this cast throw
                // ClassCastException.
                val helper: CloudAlbumHelperFragment = f as CloudAlbumHelperFragment
                // Set before launch so the result reaches this caller; on a reused helper it
                // replaces the earlier callback.
                helper.callBack = callBack
                helper.launch(config)
            } ?: callBack(emptyList())
        }

        /**
         * A continuation may be resumed only once, so the callback must deliver a list at most
         * once per call. An empty list (nothing picked, or no visible activity) is returned as is.
         */
        suspend fun selectSuspend(config: CloudAlbumApi.AlbumConfig): List<LocalMedia> =
            suspendCoroutine { cont: Continuation<List<LocalMedia>> ->
                showAlbum(config) { localMedias->
                    cont.resume(localMedias)
                }

            }
    }
}
