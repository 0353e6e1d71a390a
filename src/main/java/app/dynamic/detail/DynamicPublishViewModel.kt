/*
 * Holds the publish screen's LiveData state and picks media: fetchAlbum suspends on
 * showAlbumDialog until the user chooses a source, then awaits the local album or cloud album
 * picker with the current selection and returns its result. Several fields are aliases, so writers
 * and readers share one LiveData.
 */
package app.dynamic.detail

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import com.zenmerex.adventive.Album
import com.zenmerex.cloudalbum.CloudAlbum
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.ui.com.meteor.ui.AlbumDialog
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class DynamicPublishViewModel : ViewModel() {

  companion object {

    /**
     * Mode values are private but read through the read-only getters below.
     */
    private var MODE_PHOTO = "1"
    private var MODE_VIDEO = "2"
    private var MODE_MIXED = "4"

    val modePhoto: String
      get() = MODE_PHOTO

    val modeVideo: String
      get() = MODE_VIDEO

    val modeMixed: String
      get() = MODE_MIXED
  }

  val maxCount = MutableLiveData(500)
  val keyword = MutableLiveData("")
  // The screen's text field writes desc and limits itself by descInputLength; the type fragments
  // read the same values as keyword and maxCount.
  val desc get() = keyword
  val descInputLength get() = maxCount
  val graphicMedias = MutableLiveData<MutableList<LocalMedia>>(mutableListOf())
  val scoreMedias = MutableLiveData<MutableList<LocalMedia>>(mutableListOf())
  val scoreDimension = MutableLiveData<MutableList<String>>(mutableListOf())
  var selectedIds = listOf<String>()

  val resultPair = MutableLiveData<Pair<String, String>?>(null)
  val toggleState = MutableLiveData<Pair<Boolean, View.OnClickListener?>>(false to null)

  val selectedMedia = MutableLiveData<MutableList<LocalMedia>>(mutableListOf())
  val tagCount = MutableLiveData("人物"  to 1)
  val selectedPair = MutableLiveData<Pair<LocalMedia?, LocalMedia?>>(null to null)

  var currentPair = "A" to "B"
  val mediaList = MutableLiveData<MutableList<LocalMedia>>(mutableListOf<LocalMedia>())

  val tagList = MutableLiveData<MutableList<String>>(mutableListOf<String>())

  /**
   * A missing value counts as length 0; "abcdef" (6 chars) is long, "abcde" is not.
   */
  fun isKeywordLong(): Boolean {
    return (keyword.value?.length ?: 0) > 5
  }

  /**
   * The dialog result picks the source: 0 opens the local album in single-select mode starting on
   * mediaType with selectedMedia preselected, 1 opens the cloud album with an ArrayList copy of
   * the selection, and -1 from dismissal returns an empty list.
   */
  suspend fun fetchAlbum(activity: FragmentManager, mediaType: Int, selectedMedia: List<LocalMedia>): List<LocalMedia> {

    val showAlbumDialog = showAlbumDialog(activity)

    return when (showAlbumDialog) {
      0 -> {
        // 相册
        val adventive = PhotoAlbumOptionInfo(
          isShowGif = true,
          isMultipleMode = false,
          firstShowMode = mediaType,
          selectedResList = selectedMedia,
          rightActionStr = "下一步",
        )
        Album.selectAwait(adventive)
      }
      1 -> {
        // 云相册
        CloudAlbum.selectMedia(ArrayList(selectedMedia), mediaType)
      }
      else -> {
        emptyList()
      }
    }
  }

  fun onMediaChanged(localMedia1: List<LocalMedia>?) {
  }


  /**
   * Suspends until AlbumDialog reports: a true result resumes with 0, false with 1, and
   * destruction of the dialog with -1.
   */
  suspend fun showAlbumDialog(manager: FragmentManager) = suspendCancellableCoroutine<Int> { coroutine ->

    val alertDialog = AlbumDialog()
    alertDialog.onResult = {
      if (it) coroutine.resume(0) else coroutine.resume(1)
    }
    alertDialog.onDestroyCallback = {
      coroutine.resume(-1)
    }
    alertDialog.show(manager, "AlbumDialog")
  }
}
