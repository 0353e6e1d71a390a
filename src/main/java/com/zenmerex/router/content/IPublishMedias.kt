/*
 * Declares publishing a list of selected local media items.
 */
package com.zenmerex.router.content

import com.zenmerex.router.IProtocol
import com.zenmerex.router.album.LocalMedia

interface IPublishMedias : IProtocol {
    fun publishMedias(medias: ArrayList<LocalMedia>)
}
