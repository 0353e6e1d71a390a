/*
 * Two shared LocalMedia lists; @Volatile covers swapping a list, not editing its contents.
 */
package com.luck.picture.lib

import com.zenmerex.router.album.LocalMedia

object MultiMediaPreviewHelper {
    @Volatile
    var previewMultiMediaS = mutableListOf<LocalMedia>()

    @Volatile
    var previewMultiMediaA = mutableListOf<LocalMedia>()
}
