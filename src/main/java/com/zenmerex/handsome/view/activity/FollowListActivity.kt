/*
 * Opens a follow list screen for a given user by launching the shared fragment-hosting activity
 * with FollowScrollTabFragment as its content. The user id travels as the "remote_id" extra and is
 * also copied into a companion-level field, so getRemoteId can read it without holding the intent.
 * The toolbar is a custom layout that keeps only the title, with the follow label, count and share
 * icon hidden.
 */
package com.zenmerex.handsome.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.FollowScrollTabFragment
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer

import app.navigation.ActivityUtils
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.ResourceUtils
import app.util.StatusBarUtils

class FollowListActivity : CommonShowFmActivity() {
    companion object {
        /**
         * There is one value per process, not per screen. Each newly created FollowListActivity
         * overwrites it, so getRemoteId returns the id of the most recently created instance.
         */
        private var currentRemoteId: String = ""
        /**
         * Does nothing when activity is null. The id is the current account's uid, and it is
         * stored as null when the account has no current user value.
         */
        fun openWithCurrentUser(activity: Activity?) {
            activity ?: return
            val bundle = Bundle()
            bundle.putString("remote_id", loadServer(IAccount::class.java).fetchCurUser().value?.uid)
            val intent = Intent(activity, FollowListActivity::class.java)
            intent.putExtra("fragment_name", FollowScrollTabFragment::class.java.name)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }

        /**
         * Same launch as openWithCurrentUser but with a caller-supplied id, which may be null. A
         * null activity makes the call a no-op.
         */
        fun openWithRemoteId(activity: Activity?, remoteId: String?) {
            activity ?: return
            val bundle = Bundle()
            bundle.putString("remote_id", remoteId)
            ActivityUtils.logObject(remoteId)
            val intent = Intent(activity, FollowListActivity::class.java)
            intent.putExtra("fragment_name", FollowScrollTabFragment::class.java.name)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }

        fun getRemoteId(): String {
            return currentRemoteId
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the id is already available to anything that reads
        // getRemoteId while the base class builds its fragment. A missing extra becomes an empty
        // string.
        currentRemoteId = intent.getStringExtra("remote_id") ?: ""
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
    }

    override fun getToolbarConfig(): BaseToolbar {
        // Inflating with attachToRoot true returns the toolbar container itself, so the lookups
        // below search that container. The share icon is given the search drawable and then
        // hidden, which leaves only the title visible.
        return CustomToolbar(renderer = {
            val mView = LayoutInflater.from(this@FollowListActivity).inflate(R.layout.layout_friend_index_custom_toolbar, it, true)

            titleView = mView.findViewById<TextView>(R.id.fv_title)
            countView = mView.findViewById<TextView>(R.id.tv_count)
            mView.findViewById<TextView>(R.id.tv_topic_follow).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.iv_topic_share).setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_search_icon))

            titleView?.text = getString(R.string.meteor_follow_list_title)
            applyMarginsTo(titleView, it)
            countView?.visibility = View.GONE
            mView.findViewById<ImageView>(R.id.iv_topic_share).visibility = View.GONE
        })
    }


    /**
     * Zeroes all margins only when the view sits in a ConstraintLayout. Other layout params, or a
     * null view, leave it unchanged. Reassigning layoutParams applies the change.
     */
    private fun applyMarginsTo(view: View?, viewGrop: ViewGroup?) {
        val layoutParam = view?.layoutParams
        if (layoutParam != null) {
            if (layoutParam is ConstraintLayout.LayoutParams) {
                val constraintLayout: ConstraintLayout.LayoutParams = layoutParam
                constraintLayout.setMargins(0, 0, 0, 0)
                view?.layoutParams = constraintLayout
            }
        }
    }


    /**
     * These stay null until the toolbar renderer has run.
     */
    var titleView: TextView? = null
    var countView: TextView? = null
}
