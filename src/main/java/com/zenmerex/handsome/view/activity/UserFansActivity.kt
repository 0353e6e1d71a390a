/*
 * Shows the fans list in the generic fragment-hosting activity, with a custom toolbar that holds a
 * title and a count. Both starters name UserFansFragment under "fragment_name", and
 * startFansPageForUser also passes "remote_id". The toolbar renderer stores titleView and
 * countView. observeFansCount then binds the fragment's totalCount to countView, so the toolbar
 * must be rendered and the fragment added first.
 */
package com.zenmerex.handsome.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.content.label.ContentLabelPage
import app.navigation2.Navigator
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.StatusBarUtils
import app.util.ResourceUtils as UIUtils
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.UserFansFragment

class UserFansActivity : CommonShowFmActivity() {
    companion object {
        fun startFansPage(activity: Activity?) {
            // A null activity makes the call a no-op.
            if (activity == null) return
            val intent = Intent(activity, UserFansActivity::class.java)
            intent.putExtra("fragment_name", UserFansFragment::class.java.name)
            activity.startActivity(intent)
        }

        fun startFansPageForUser(activity: Activity?, remoteId: String?) {
            if (activity == null) return
            val bundle = Bundle()
            // remoteId may be null and is stored as given.
            bundle.putString("remote_id", remoteId)
            val intent = Intent(activity, UserFansActivity::class.java)
            intent.putExtra("fragment_name", UserFansFragment::class.java.name)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

    var titleView: TextView? = null
    var countView: TextView? = null

    /**
     * Returns quietly if the toolbar has not been rendered, or if the fragment is missing or not
     * yet added. Each call registers another observer tied to this activity's lifecycle, and each
     * observer writes the latest total into the count text.
     */
    fun observeFansCount() {
        if (countView == null) {
            return
        }
        val fragment =
            Navigator.findFragment(this, fragmentTag)
        if (fragment != null && fragment is UserFansFragment) {
            if (fragment.isAdded) {
                // The cast requires the fragment's viewModel to be a ContentLabelPage, or it
                // throws ClassCastException.
                val vm = fragment.viewModel as ContentLabelPage
                vm.totalCount.observe(this, Observer<Int> { integer ->
                    countView?.text = integer.toString()
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
    }

    /**
     * The renderer inflates the toolbar attached to parent and keeps titleView and countView for
     * later use.
     */
    override fun getToolbarConfig(): BaseToolbar = CustomToolbar(renderer = { parent ->
        val toolbarView = LayoutInflater.from(this@UserFansActivity)
                .inflate(R.layout.layout_target_tag_mine_toolbar, parent, true)
        titleView = toolbarView.findViewById(R.id.tv_title)
        countView = toolbarView.findViewById(R.id.tv_count)
        val subTitleView: TextView = toolbarView.findViewById(R.id.tv_topic_follow)
        subTitleView.visibility = View.GONE
        val navIcon: ImageView = toolbarView.findViewById(R.id.iv_topic_share)
        navIcon.setImageDrawable(UIUtils.getDrawable(R.mipmap.meteor_search_icon))
        titleView?.text = getString(R.string.meteor_fans_title)

        countView?.apply {
            // The count is visible from the start, before observeFansCount supplies a value.
            // iv_topic_share is fetched twice below: it gets the search icon and is then hidden,
            // so it ends up gone.
            visibility = View.VISIBLE
        }
        val textRight: ImageView = toolbarView.findViewById(R.id.iv_topic_share)
        textRight.visibility = View.GONE


    })
}
