/*
 * Connects the wallpaper module to the router. After the cold start it registers itself as the
 * IWallpaper service, holds LiveData for the current category and its id, and forwards list
 * requests to the classify fragment. The companion helpers set, share, view and toggle the collect
 * state of a content item. Each one reports an action string to the behavior endpoint through
 * buildBehaviorParams. handleCancelCollect changes an item inside the stored category and posts
 * that same category again, so observers refresh.
 */
package com.syverio.wallpaper

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.syverio.wallpaper.model.WallPaperApi
import com.syverio.wallpaper.view.fragment.WallpaperClassifyMainFragment
import com.zenmerex.router.content.ILoseInterest
import com.zenmerex.router.global.MoudleInitiator
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.zenmerex.router.wallpaper.IWallpaper
import com.zenmerex.share.helper.WallpaperHelper
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import app.log.log as logi
import app.network.Http as ServiceRegistry
import com.syverio.wallpaper.model.WallpaperKind
import app.share.ShareMenuAction as InterestType

class WallPaperInitializer : MoudleInitiator(), IWallpaper {

    /**
     * Category shared through the router: handleCancelCollect changes its items in place and posts
     * the same object back, so it is never replaced with a new one here.
     */
    private val curCategoryInfo = MutableLiveData<IWallpaper.Category>()


    private val curCategoryId = MutableLiveData<String>()

    override fun coldStartForUserAgreement(application: Application) {
        super.coldStartForUserAgreement(application)
        // After this call, loadServer(IWallpaper::class.java), as used in the companion helpers,
        // can resolve to this initializer's LiveData holders.
        registeServer(IWallpaper::class.java, this)
    }

    override fun fetchCurCategoryId(): MutableLiveData<String>  = curCategoryId


    override fun fetchCurCategoryInfo(): MutableLiveData<IWallpaper.Category> = curCategoryInfo

    override fun startWallpaperList(categoryId: String) {
        WallpaperClassifyMainFragment.loadDetails(categoryId)
    }

    companion object {
        /**
         * A null content still reaches setWallpaper with a null image_url, but the "set" behavior
         * is reported only when content is present.
         */
        suspend fun handleSetWallpaper(fragmentManager: FragmentManager,content: IWallpaper.Content?, kind: WallpaperKind) {
            WallpaperHelper.setWallpaper(fragmentManager,content?.image_url, kind);
            content?.let { postBehavior(it.wallpaper_id, "set") }
        }

        suspend fun handleWallpaperShare(fragment: Fragment, content: IWallpaper.Content?) {
            content?.let {
                MeteorShareOrInviteDialogFragment.showShareDialog(
                    fragment ,
                    "content", it.content_id, it.image_url, 1, null, it.height,
                    width = it.width,
                    callback = { type: InterestType ->
                        // Report the content as not interesting when that option was picked
                        if (type == InterestType.LOSE_INTEREST) {
                            loadServer(ILoseInterest::class.java).loseInterest(it.content_id)
                        }
                    })
                // The share action is reported for any non-null content, whichever option the
                // callback later receives.
                postBehavior(it.wallpaper_id, "share")
            }
        }

        /**
         * Sends the same request as postBehavior(wallpaper_id, "view"). Nothing is sent for null
         * content.
         */
        suspend fun postWallpaperBehaviorView(content:IWallpaper.Content?){
            content?.run {
                ServiceRegistry.create(WallPaperApi::class.java).postWallpaperBehavior(
                    buildBehaviorParams(wallpaper_id, "view")
                )
            }
        }

        /**
         * Example: the items have ids A, B and C, the content has id B, and collected is false.
         * Then items[1].collected becomes false and the category is posted again. If there is no
         * category or no matching id, nothing is posted.
         */
        suspend fun handleCancelCollect(content: IWallpaper.Content, collected: Boolean) {
            val category = loadServer(IWallpaper::class.java).fetchCurCategoryInfo().value
            category?.items?.firstOrNull {
                it.wallpaper_id == content.wallpaper_id
            }?.apply {
                logi("handleCancelCollectLiveData----content---${ServiceRegistry.gson()?.toJson(this)}")
                logi("handleCancelCollectLiveData----collected---${collected}")
                category?.items?.indexOf(this)?.let {
                    logi("handleCancelCollectLiveData----index---${it}")
                    if (it >= 0) {
                        //设置状态
                        category?.items?.get(it)?.collected = collected
                    }
                }
                logi("handleCancelCollectLiveData----category---${ServiceRegistry.gson()?.toJson(category)}")
                // postValue is given the same reference because the change was made inside it.
                // Observers are still notified, and the update is delivered on the main thread.
                loadServer(IWallpaper::class.java).fetchCurCategoryInfo()
                    .postValue(category)
            }
        }



        /**
         * Example: buildBehaviorParams("42", "set") returns {wallpaper_id=42, action=set}.
         */
        fun buildBehaviorParams(wallpaper_id: String, action: String): MutableMap<String, String> {
            val params = mutableMapOf<String, String>()
            params["wallpaper_id"] = wallpaper_id
            params["action"] = action
            return params
        }

        suspend fun postBehavior(wallpaper_id: String, action: String) {
            ServiceRegistry.create(WallPaperApi::class.java).postWallpaperBehavior(
                buildBehaviorParams(wallpaper_id, action)
            )
        }

    }
}
