/*
 * Prepares a gallery list for a tapped image and hands it to the IMultiMedia service obtained
 * through loadServer. The page's image URLs are filtered, and the tapped image's index is found or
 * the image is prepended. The list, the index and the page URL are then passed on from a
 * main-dispatcher coroutine.
 */
package app.preview

import android.util.Log
import com.zenmerex.router.content.IMultiMedia
import com.zenmerex.router.loadServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MultiMediaPreview {

    companion object {
        fun openImage(
            currentImg: String,
            imgArray: Array<String>,
            curUrl: String
        ) {
            Log.d("handleMultiMediaPreview", "----openImage---currentImg--${currentImg}")
            Log.d("handleMultiMediaPreview", "----openImage---curUrl--${curUrl}")
            Log.d("handleMultiMediaPreview", "----openImage---imgData--${imgArray.size}")
            if (imgArray.isEmpty() || currentImg.isEmpty()) {
                return
            }
            // Runs through GlobalScope, so the work is not tied to any caller's lifecycle.
            GlobalScope.launch(Dispatchers.Main) {
                val imgList = ArrayList<String>()
                for (img in imgArray) {
                    // Keeps only http(s) URLs, dropping empties, inline data URIs, the page URL
                    // itself and two fixed logo images.
                    if (img.isNullOrEmpty() || !(img.startsWith("https://") || img.startsWith("http://")) ||
                        img == curUrl || img.startsWith("data:image") ||
                        img == "https://www.baidu.com/img/flexible/logo/logo_web_2.png" || img == "https://dlweb.sogoucdn.com/hhynav/wap/tupian_nav_logo_9747bb09a12461.png"
                    ) {
                        continue
                    }
                    Log.d("handleMultiMediaPreview", "----openImage---img--${img}")
                    imgList.add(img)
                }
                var position = 0
                if (imgList.contains(currentImg)) {
                    // The loop does not break, so with duplicates the last occurrence wins: list
                    // [a, b, a] with currentImg a gives position 2.
                    for ((i, it) in imgList.withIndex()) {
                        Log.d("handleMultiMediaPreview", "----openImage--indices---${i}-image--${it}")
                        if (it == currentImg) {
                            position = i
                        }
                    }
                } else {
                    // A tapped image missing from the filtered list is put first when it is
                    // http(s) and not one of the logos. Otherwise position stays 0, pointing at
                    // the first filtered image.
                    if ((currentImg.startsWith("https://") || currentImg.startsWith("http://")) &&
                        currentImg != "https://www.baidu.com/img/flexible/logo/logo_web_2.png" && currentImg != "https://dlweb.sogoucdn.com/hhynav/wap/tupian_nav_logo_9747bb09a12461.png"
                    ) {
                        imgList.add(0, currentImg)
                        position = 0
                    }
                }
                Log.d("handleMultiMediaPreview", "---position---$position")
                loadServer(IMultiMedia::class.java).startMultiMediaPreview(imgList, position, false, curUrl)
            }
        }
    }
}
