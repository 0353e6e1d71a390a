/*
 * Declares IProtocol LiveData streams for cloud album state: one yields PrevLists, which pairs a
 * resume flag with cached Lists, and the other yields FavoriteInfo, where isAll and
 * selectCollectionId accompany a Favorite that may be null.
 */
package com.zenmerex.router.album

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol
import com.zenmerex.router.collection.Favorite
import com.zenmerex.router.content.Lists

interface ICloudAlbum:IProtocol {
    /**
     * 恢复cloud_album 数据
     */
    fun fetchCloudAlbumPrevLists():MutableLiveData<PrevLists>
    /**
     * 云相册选中收藏夹 返回
     */
    fun fetchCloudAlbumSelectFavorite():MutableLiveData<FavoriteInfo>
    /**
     * 缓存信息
     */
    @Keep
    data class PrevLists(var isResume:Boolean,var mLists: Lists)
    /**
     * 云相册选中的收藏夹
     */
    @Keep
    data class FavoriteInfo(var mFavorite: Favorite? = null,var isAll:Boolean,var selectCollectionId:String? = null)
}
