/*
 * Hosts a user profile in a single fragment container and chooses between the own-profile fragment
 * and the other-user fragment. Navigator.start and startDetail put "userid" and "from_page_name"
 * into the launch bundle. onCreate adds a fragment only on a fresh start, and
 * showUserDetailFragment picks which one by comparing the logged-in account with the requested id.
 */
package com.zenmerex.handsome.view.activity

import android.os.Bundle
import app.image2.ImageLoader
import app.navigation.ActivityUtils.startVisibleActivityWithBundle
import app.toolbar.BaseToolbar
import app.util.StatusBarUtils
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.userdetail.UserDetailFragment
import com.zenmerex.handsome.view.fragment.userdetail.UserDetailSelfFragment
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer

class UserDetailActivity : BaseToolbarActivity() {
    companion object Navigator {
        /**
         * Alias of startDetail with the same default page.
         */
        fun start(userId: String?, page: String = "other") = startDetail(userId, page)

        fun startDetail(userId: String?, page: String = "other") {
            val bundle = Bundle()
            bundle.putString("userid", userId)
            bundle.putString("from_page_name", page)
            startVisibleActivityWithBundle(this,
                    UserDetailActivity::class.java, bundle)


        }


    }

    fun showUserDetailFragment() {

        // The self view is used only when an account is logged in and its uid equals the "userid"
        // extra; otherwise, including when no one is logged in, the other-user fragment is added.
        if (loadServer(this, IAccount::class.java).isLogged() &&
                loadServer(this, IAccount::class.java).fetchCurUser().value?.uid == intent.getStringExtra("userid")) {
            //判断是否是登录用户
            val transaction = supportFragmentManager.beginTransaction()
            // Copies the extras so that adding the back-button flag does not change the activity's
            // intent.
            val bundle = Bundle(intent.extras)
            bundle.putBoolean("key_show_back_btn", true)
            transaction.add(R.id.container, UserDetailSelfFragment::class.java, bundle).commitNowAllowingStateLoss()
        } else {
            val transaction = supportFragmentManager.beginTransaction()
            // commitNowAllowingStateLoss adds the fragment synchronously and does not throw if
            // state has already been saved.
            transaction.add(R.id.container, UserDetailFragment::class.java, intent.extras).commitNowAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.community_activity_single_fragment)
        // On recreation the FragmentManager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState != null) return
        showUserDetailFragment()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the image loader's memory cache when the screen is destroyed.
        ImageLoader.get(this).clearMemory()
    }

    override fun onResume() {
        super.onResume()
        StatusBarUtils.setStableLayout(this)
    }


    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply { this.layoutRes = -1 }
    }
}
