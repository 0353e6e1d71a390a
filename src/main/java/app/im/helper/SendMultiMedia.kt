/*
 * Opens the album picker with fixed options and suspends until the user finishes selecting. The
 * chosen media are logged and then, on the main dispatcher, posted to the LiveData that the IM
 * service returns from handleSelectMultiMedia, where observers receive them.
 */
package app.im.helper

import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import com.zenmerex.adventive.Album
import app.util.ResourceUtils
import com.zenmerex.im.R
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import androidx.lifecycle.MutableLiveData
import app.navigation.logObject
import app.network.Http
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendMultiMedia() {
    val option = PhotoAlbumOptionInfo(
        true, PictureMimeType.ofAll(),
        0, true, true, 9, 0,
        emptyList(), emptyList(), ResourceUtils.getString(R.string.meteor_next),
        "", 0, 0,
        true, true, false, true,
        false
    )
    val medias = Album.selectAwait(option)
    logObject("------handleSendMultiMedia---${ Http.instance.gson?.toJson(medias)}")
    // If the service returns no LiveData, the selection is dropped.
    withContext(Dispatchers.Main) {
        val result: MutableLiveData<Any>? = loadServer(IIm::class.java).handleSelectMultiMedia()
        result?.postValue(medias)
    }
}
