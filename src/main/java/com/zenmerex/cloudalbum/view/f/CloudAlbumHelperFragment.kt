/*
 * Turns the cloud album's activity result into a plain callback. launch stores the config and
 * starts CloudAlbumActivity through its Launcher, with this fragment as the result target.
 * onActivityResult copies the returned LocalMedia list into mMultiSelected and sets hasResult.
 * onResume then hands that list to callBack and clears the flag.
 */
package com.zenmerex.cloudalbum.view.f

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zenmerex.cloudalbum.model.CloudAlbumApi
import com.zenmerex.cloudalbum.view.a.CloudAlbumActivity
import com.zenmerex.router.album.LocalMedia

class CloudAlbumHelperFragment : Fragment() {


    /**
     * This is invoked from onResume, not onActivityResult. It fires after every result of the
     * album, with an empty list when it was closed without a pick.
     */
    var callBack: ((result: List<LocalMedia>) -> Unit)? = null

    private var albumConfig: CloudAlbumApi.AlbumConfig? = null
    private lateinit var mMultiSelected: MutableList<LocalMedia>
    private var hasResult = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    fun launch(albumConfig: CloudAlbumApi.AlbumConfig) {
        this.albumConfig = albumConfig
        CloudAlbumActivity.Launcher.launchFromFragment(this, albumConfig)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CloudAlbumActivity.Launcher.getRequestCode()) {
            // A new list is made for each result, so items from an earlier pick never carry over.
            // Null data or a missing extra leaves the list empty.
            mMultiSelected = arrayListOf()
            val result = data?.getParcelableArrayListExtra<LocalMedia>(CloudAlbumFragment.RESULT_LISTS_KEY)
            if (result.isNullOrEmpty().not()) mMultiSelected.addAll(result!!)
            hasResult = true
        }
    }


    override fun onResume() {
        super.onResume()
        if (hasResult) callBack?.invoke(mMultiSelected)
        // The flag is cleared even when callBack is null, so each result is delivered at most
        // once. It is dropped if no callback is set by then.
        hasResult = false
    }


}
