/*
 * Hosts the topic-detail screen. The companion builds the launch intent with the topic id, an
 * optional source, a sort flag and the TopicDetailsFragment class name, and the toolbar renderer
 * inflates the topic name, follow button and share icon. bindTopicHeader lets the hosted fragment
 * update that header through its followCallback, and a tap on the follow button becomes a call on
 * the fragment's view model. The header views are lateinit fields that only the renderer in
 * getToolbarConfig fills, so the callback must not fire before the toolbar has been rendered.
 */
package com.zenmerex.handsome.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.TopicDetailsFragment
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment

import app.navigation2.Navigator
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.ResourceUtils

class TopicDetailsCommonActivity : CommonShowFmActivity() {

    companion object {
        private val topicIdExtra = "topic_id"
        fun getTopicIdKey(): String {
            return topicIdExtra
        }

        private val topicSourceExtra = "topic_source"
        fun getTopicSourceKey(): String {
            return topicSourceExtra
        }

        /**
         * Puts the topic id in a bundle under the shared key and names TopicDetailsFragment in the
         * fragment_name extra; no source or sort value is added.
         */
        fun startTopicDetails(activity: Activity?, topicId: String?) {
            val bundle = Bundle()
            bundle.putString(getTopicIdKey(), topicId)
            val intent = Intent(activity, TopicDetailsCommonActivity::class.java)
                    .putExtras(bundle)
                    .putExtra("fragment_name", TopicDetailsFragment::class.java.name)
            activity?.startActivity(intent)
        }

        fun startTopicDetailsSorted(
                activity: Activity?,
                topicId: String?,
                source: String?,
                sort: Int = 0
        ) {
            val bundle = Bundle()
            bundle.putString(getTopicIdKey(), topicId)
            // A null source leaves the key out instead of storing null, while the sort value is
            // always written and defaults to 0.
            if (source != null) {
                bundle.putString(getTopicSourceKey(), source)
            }
            bundle.putInt("topic_post_newest", sort)
            val intent = Intent(activity, TopicDetailsCommonActivity::class.java)
                    .putExtras(bundle)
                    .putExtra("fragment_name", TopicDetailsFragment::class.java.name)
            activity?.startActivity(intent)
        }
    }

    lateinit var topicName: TextView
    lateinit var topicFollow: TextView
    lateinit var topicShare: ImageView

    /**
     * The callback is attached only when the fragment under fragmentTag is a TopicDetailsFragment
     * that is already added; otherwise the call does nothing, so it has to run after that fragment
     * is attached.
     */
    fun bindTopicHeader() {
        val fragment = Navigator.findFragment(this, fragmentTag)
        if (fragment is TopicDetailsFragment) {
            if (fragment.isAdded) {
                fragment.followCallback = { show, topicNameStr, attentionStr ->
                    if (show) {
                        topicName.visibility = View.VISIBLE
                        topicFollow.visibility = View.VISIBLE
                        // Long topic names are cut to 8 characters in the toolbar
                        topicName.text = if (topicNameStr.length < 9) {
                            topicNameStr
                        } else {
                            // For example, a 12-character name shows its first 8 characters plus
                            // "...", while an 8-character name is shown whole.
                            topicNameStr.substring(0, 8) + "..."
                        }
                        topicFollow.text = attentionStr
                        // The not-followed text selects one stroke background and text colour; any
                        // other text, such as a followed label, selects the other pair.
                        topicFollow.background = if (attentionStr == ResourceUtils.getString(R.string.not_followed)) {
                            ResourceUtils.getDrawable(R.drawable.bg_stroke_0_5_d600)
                        } else {
                            ResourceUtils.getDrawable(R.drawable.bg_stroke_r2_dddd)
                        }
                        topicFollow.setTextColor(if (attentionStr == ResourceUtils.getString(R.string.not_followed)) {
                            ResourceUtils.getColor(R.color.color_FFD600)
                        } else {
                            ResourceUtils.getColor(R.color.color_dddddd)
                        })
                    } else {
                        topicName.visibility = View.GONE
                        topicFollow.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Passes the flag to the fragment's view model only when the fragment is found and added;
     * otherwise a tap has no effect.
     */
    private fun setFragmentRefreshing(refreshing: Boolean) {
        val fragment = Navigator.findFragment(this, fragmentTag)
        if (fragment is TopicDetailsFragment) {
            if (fragment.isAdded) {
                fragment.viewModelLazy.followOptionTopic(refreshing)
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    override fun getToolbarConfig(): BaseToolbar {
        return CustomToolbar(renderer = {
            val mView = LayoutInflater.from(this@TopicDetailsCommonActivity).inflate(R.layout.item_toolbar_web_info, it, true)
            topicName = mView.findViewById(R.id.tv_toolbar_topic_name)
            topicFollow = mView.findViewById(R.id.tv_topic_follow)
            topicShare = mView.findViewById(R.id.iv_topic_share)
            topicShare.visibility = View.VISIBLE
            topicFollow.setOnClickListener {
                // The button's displayed text, as last set by the follow callback, is the only
                // state this click reads.
                val result = topicFollow.text.toString()
                // Follow when the button still shows the "not followed" text
                setFragmentRefreshing(result.trim() == ResourceUtils.getString(R.string.not_followed))
            }
            topicShare.setOnClickListener {
                // The share dialog opens only when the launching intent carries a topic id;
                // without that extra the tap is ignored.
                intent?.apply {
                    val topicId = getStringExtra(getTopicIdKey())
                    if (topicId != null) {
                        MeteorShareOrInviteDialogFragment.share(this@TopicDetailsCommonActivity, "topic", topicId)
                    }
                }
            }
        })
    }
}
