/*
 * Supplies observable upload state: a LiveData map from each LocalMedia to its own PostEntity
 * LiveData.
 */
package com.luck.picture.lib

import androidx.lifecycle.LiveData
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.upload.PostEntity

interface ResProgressHelper {
    fun fetchResUpdateInfo(size:Int): LiveData<Map<LocalMedia,LiveData<PostEntity>>>
}
