/*
 * Declares an IProtocol callback that receives the currently selected LocalMedia list.
 */
package com.zenmerex.router.album

import com.zenmerex.router.IProtocol

interface IAlbumSelectMedias:IProtocol {
    /**
     * 当前选择的
     */
    fun selectMedias(mMedias: List<LocalMedia>)
}
