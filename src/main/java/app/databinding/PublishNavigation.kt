package app.databinding

import androidx.fragment.app.FragmentActivity
import com.zenmerex.adventive.Album
import com.zenmerex.handsome.view.activity.PublishContentActivity

fun FragmentActivity.startPostContentActivity() {
  // The empty result callback drops the selection result.
  Album.select(this, PublishContentActivity::class.java, result = {})
}
