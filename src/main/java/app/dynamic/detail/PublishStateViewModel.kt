/*
 * Holds the state of a submission form and sends it: the click listener uploads the content id,
 * the typed reason and the picked media.
 */
package app.dynamic.detail

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.upload.ContentPostHelper
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.loadServer

class PublishStateViewModel : ViewModel() {

  var contentId: String? = null
  val maxCountLive = MutableLiveData(500)
  val keywordLive = MutableLiveData("")
  val mediaList = mutableListOf<LocalMedia>()
  val loadingFlag = MutableLiveData(false)
  val submitFlag = MutableLiveData(false)
  // The rights-protection screen reaches these under the names the publish screen uses.
  val descInputLength get() = maxCountLive
  val keyword get() = keywordLive
  val loading get() = loadingFlag

  class PublishClickListener(private val viewModel: PublishStateViewModel) : View.OnClickListener {

    override fun onClick(v: View?) {
      // Only a logged-in user triggers the upload; otherwise the click does nothing. A null
      // content id or reason is sent as an empty string, and submitFlag turns true once
      // uploadAlbumPosts returns.
      if (loadServer(IAccount::class.java).isLogged()) {
        ContentPostHelper.uploadAlbumPosts(
          mapOf(
            "content_id" to (viewModel.contentId ?: ""),
            "reason" to (viewModel.keywordLive.value ?: "")
          ), viewModel.mediaList
        )
        viewModel.submitFlag.value = true
      }
    }
  }
}
