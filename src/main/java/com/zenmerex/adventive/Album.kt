/*
 * Opens a photo picker from the activity that the IActivityOwner service reports, through a
 * headless AlbumLurkerFragment kept under a shared tag in that activity's fragment manager. select
 * builds an Intent for a given class, adds the favorite and topic extras, and hands it to the
 * fragment as a URI string. selectMultiple hands over a PhotoAlbumOptionInfo instead. Both reuse
 * the tagged fragment if it exists, store the callback on it, and remove it when the host activity
 * is destroyed. selectAwait suspends on selectMultiple and resumes with whatever list the callback
 * gets.
 */
package com.zenmerex.adventive

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.util.AppContextHolder
import com.luck.picture.lib.AlbumLurkerFragment
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class Album {
    companion object {
        /**
         * Both select methods find or add the fragment under this tag, so each call overwrites the
         * callback stored by an earlier call of the same kind.
         */
        var albumTag = "handsome.album"

        /**
         * 单张图片选取
         */
        @SuppressLint("WrongConstant")
        fun select(
            activity: FragmentActivity,
            cls: Class<*>,
            favoriteId: String? = "",
            favoriteName: String? = "",
            favoriteIsPrivate: Boolean? = false,
            selectedTopicIds: String? = "",
            selectedTopicNames: String? = "",
            result: (List<Uri>) -> Unit
        ) {
            // The fragment is hosted by the service's current activity, which need not be the
            // activity argument; that argument only serves as the Intent's context. With no
            // current activity, nothing happens and result is never called.
            val absActivity = loadServer(IActivityOwner::class.java).curActivity()?.get()
            if (absActivity != null) {
                var lurker =
                    absActivity.supportFragmentManager.findFragmentByTag(albumTag)
                if (lurker == null) {
                    lurker =
                        AlbumLurkerFragment().apply {
                            absActivity.supportFragmentManager.beginTransaction().add(
                                this,
                                albumTag
                            ).commitAllowingStateLoss()
                        }
                }
                // By this point lurker is non-null, so the captured reference is safe to
                // force-unwrap when the host activity reaches ON_DESTROY.
                absActivity.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            absActivity.supportFragmentManager.beginTransaction().remove(lurker!!)
                                .commitAllowingStateLoss()
                        }
                    }
                })
                (lurker as AlbumLurkerFragment).callBack = result
                // These extra keys and their nullable values are passed as given. The picker class
                // named by cls reads them.
                val intent = Intent(activity, cls).apply {
                    putExtra("favoriteIdKey", favoriteId)
                    putExtra("favoriteIdNAME", favoriteName)
                    putExtra("favoriteIsPrivate", favoriteIsPrivate)
                    putExtra("selected_topic_id_list", selectedTopicIds)
                    putExtra("selected_topic_name_list", selectedTopicNames)
                    // Restricting the package keeps the Intent resolving only inside this app.
                    setPackage(AppContextHolder.getAppPackageName())
                }
                // The Intent is serialized to a URI string, and the fragment starts the picker
                // from it.
                lurker.selectPhoto(intent.toUri(66))
            }
        }

        /**
         * 多张照片选取
         */
        fun selectMultiple(
            mAlbumOption: PhotoAlbumOptionInfo,
            result: (List<LocalMedia>) -> Unit
        ) {
            // This uses the visible activity, unlike select. If there is none, result is never
            // called, and selectAwait stays suspended until its coroutine is cancelled.
            val absActivity = loadServer(IActivityOwner::class.java).curVisibleActivity()?.get()
            if (absActivity != null) {
                var lurker =
                    absActivity.supportFragmentManager.findFragmentByTag(albumTag)
                if (lurker == null) {
                    lurker =
                        AlbumLurkerFragment().apply {
                            absActivity.supportFragmentManager.beginTransaction().add(
                                this,
                                albumTag
                            ).commitAllowingStateLoss()
                        }
                }
                absActivity.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            absActivity.supportFragmentManager.beginTransaction().remove(lurker!!)
                                .commitAllowingStateLoss()
                        }
                    }
                })
                (lurker as AlbumLurkerFragment).multiCallback = result
                lurker.selectPhoto(mAlbumOption)
            }
        }

        /**
         * 对selectMultiple的封装函数
         * 返回selectMultiple的call back
         * return emptyList => cancel;接口分为两种情况
         * 一种是cancel，
         * 一种是select success,此时数据不为空
         * @return List<LocalMedia> 返回图片列表，如果为空则取消选择
         */
        suspend fun selectAwait(info: PhotoAlbumOptionInfo): List<LocalMedia> =
            suspendCancellableCoroutine {
                // The continuation is wrapped in a function object, so the fragment's
                // multiCallback resumes the awaiting coroutine.
                selectMultiple(info, SelectResultCallback(it))
            }

        /**
         * The isActive checks keep a late or repeated invocation, after resumption or
         * cancellation, from resuming the continuation a second time.
         */
        private class SelectResultCallback(private val cont: CancellableContinuation<List<LocalMedia>>) :
            (List<LocalMedia>) -> Unit {
            override fun invoke(selected: List<LocalMedia>) {
                onResult(selected)
            }

            private fun onResult(selected: List<LocalMedia>) {
                // A non-empty list means the user selected items. An empty list means the user
                // cancelled.
                if (selected.isNotEmpty()) {
                    if (cont.isActive)
                        cont.resume(selected)
                } else {
                    if (cont.isActive)
                        cont.resume(selected)
                }
            }
        }
    }
}
