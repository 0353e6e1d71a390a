/*
 * Starts the cloud album screen for a result on behalf of a helper fragment. The Launcher
 * companion puts the optional AlbumConfig into a bundle under a fixed key. It finds the currently
 * visible activity through the IActivityOwner service and starts CloudAlbumActivity from that
 * activity with a fixed request code. The key and the request code are exposed through getters, so
 * the receiving side can read the config and match the result.
 */
package com.zenmerex.cloudalbum.view.a

import android.content.Intent
import android.os.Bundle
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.cloudalbum.model.CloudAlbumApi
import com.zenmerex.cloudalbum.view.f.CloudAlbumFragment
import com.zenmerex.cloudalbum.view.f.CloudAlbumHelperFragment
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer

class CloudAlbumActivity : CommonShowFmActivity() {

    companion object Launcher {

        private val albumConfigKey = "Album_config"
        private val requestCode = 0x3f2

        fun getConfigKey(): String {
            return albumConfigKey
        }

        fun getRequestCode(): Int {
            return requestCode
        }

        /**
         * Fragment 跳转
         * @param mCloudAlbumHelperFragment CloudAlbumHelperFragment 必须存在
         * @param config AlbumConfig
         */
        fun launchFromFragment(mCloudAlbumHelperFragment: CloudAlbumHelperFragment, config: CloudAlbumApi.AlbumConfig?) {
            val bundle = Bundle()
            bundle.putParcelable(getConfigKey(), config)
            val activityOwnerProvider = loadServer(IActivityOwner::class.java)
            val activityRef = activityOwnerProvider.curVisibleActivity()
            // If no activity is visible, or its reference has already been cleared, the method
            // returns without launching, and the helper fragment receives no result.
            activityRef ?: return
            val currentActivity = activityRef.get()
            currentActivity ?: return
            val intent = Intent(currentActivity, CloudAlbumActivity::class.java)
            intent.putExtras(bundle)
            intent.putExtra("fragment_name", CloudAlbumFragment::class.java.name)
            intent.putExtra("extra_not_title", true)
            // The helper fragment is passed as the result target, so its onActivityResult receives
            // the result and compares it against getRequestCode().
            currentActivity.startActivityFromFragment(mCloudAlbumHelperFragment, intent, getRequestCode())
        }
    }

}
