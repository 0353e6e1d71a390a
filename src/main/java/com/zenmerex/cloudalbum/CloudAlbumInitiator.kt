/*
 * Registers itself as the ICloudAlbum service when coldStartForUserAgreement runs, after the
 * superclass call. It serves two MutableLiveData holders, and each fetch returns the same
 * instance, so every poster and observer shares its latest value.
 */
package com.zenmerex.cloudalbum

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.MoudlePriority
import com.zenmerex.router.album.ICloudAlbum
import com.zenmerex.router.global.MoudleInitiator
import com.zenmerex.router.registeServer

class CloudAlbumInitiator : MoudleInitiator(), ICloudAlbum {

    var prevLists = MutableLiveData<ICloudAlbum.PrevLists>()
    var favoriteInfo = MutableLiveData<ICloudAlbum.FavoriteInfo>()
    override fun priority() = MoudlePriority.LOW

    override fun coldStartForUserAgreement(application: Application) {
        super.coldStartForUserAgreement(application)
        registeServer(ICloudAlbum::class.java, this)
    }

    override fun fetchCloudAlbumPrevLists()= prevLists

    override fun fetchCloudAlbumSelectFavorite() =favoriteInfo


}
