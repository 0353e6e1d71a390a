/*
 * Shows the header of a topic detail screen: cover, title, counts, admin avatars, description,
 * join and apply buttons, and a list of pinned posts. onLoad takes the activity-scoped
 * TopicDetailViewModel and collects its topic info flow in the view model's scope, and
 * TopicInfoBinder rebinds every header view on each emitted TopicInfo. Each emission also
 * registers TopPostObserver on the view model's topPosts LiveData, which rebuilds the pinned-post
 * rows. Long-pressing a pinned post or tapping its cancel button leads to showTopDialog, which
 * asks the view model to unpin the post.
 */
package com.zenmerex.handsome.view.fragment.topicdetail

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.base.image.CircleBorderTransform
import app.image2.ImageLoader as GlideApp
import com.base.module.topic.TopicDetailViewModel
import com.base.viewModelScopeOf
import com.bumptech.glide.request.RequestOptions
import com.common.util.dimenPx
import com.common.util.format
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.UserDetailActivity
import com.zenmerex.handsome.view.dialog.TopicReferralDialogFragment
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.collection.TopicInfo
import com.zenmerex.router.content.Author
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.loadServer
import com.zenmerex.router.scheme.SchemeDispatcher
import kotlinx.android.synthetic.main.fragment_topic_details_head.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import unnamed.setCorner
import unnamed.setStartMargin

class TopicDetailsHeadFragment : BaseTabOptionSimpleFragment() {

    private var viewModel: TopicDetailViewModel? = null

    /**
     * The running collection of the topic info flow; onLoad cancels it before starting a new one,
     * and onDestroyView cancels it.
     */
    private var topicInfoJob: Job? = null

    /**
     * Opens the user detail screen for the author's uid.
     */
    class AuthorClickListener(private val author: Author) : View.OnClickListener {
        override fun onClick(view: View) {
            UserDetailActivity.start(author.uid)
        }

    }

    /**
     * Adds one admin avatar to the container as a circular image with a border. The first avatar
     * gets no extra margin and later ones get a left margin of R.dimen.dp_m_5, so three admins
     * give margins none, dp_m_5, dp_m_5.
     */
    private fun addAvatarView(
        linearLayout: LinearLayout?,
        author: Author,
        addLeftMargin: Boolean
    ) {
        val imageView = ImageView(activity)
        imageView.setCorner(dimenPx(R.dimen.dp_10))
        val layoutParams = LinearLayout.LayoutParams(
            dimenPx(
                R.dimen.dp_20
            ),
            dimenPx(R.dimen.dp_20)
        )
        if (addLeftMargin) {
            layoutParams.leftMargin = dimenPx(R.dimen.dp_m_5)
        }
        imageView.bringToFront()
        GlideApp.with(this)
            .load(author.avatar_thumb)
            .apply(
                RequestOptions.bitmapTransform(
                    CircleBorderTransform(
                        activity,
                        dimenPx(R.dimen.dp_10),
                        0,
                        "#000000",
                        dimenPx(R.dimen.dp_1)
                    )
                )
            )
            .into(imageView)

        // A null container means the image is built and loaded but never attached.
        linearLayout?.addView(imageView, layoutParams)
        imageView.setOnClickListener(
            AuthorClickListener(
                author
            )
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_topic_details_head
    }

    /**
     * Takes the view model from the activity, not the fragment, so this header reads the same
     * TopicDetailViewModel instance as the activity.
     */
    override fun onLoad() {
        viewModel = activity?.run {
            ViewModelProvider(this).get(TopicDetailViewModel::class.java)
        }
        // Cancelling first stops a repeated onLoad from leaving two collectors binding the same
        // views.
        topicInfoJob?.cancel()
        topicInfoJob = viewModel?.viewModelScopeOf()?.launch {
            remoteDataReceive()
        }
    }

    /**
     * Collects TopicInfo values from the view model and writes each one into the fragment's views.
     */
    private class TopicInfoBinder(val fragment: TopicDetailsHeadFragment) :
        FlowCollector<TopicInfo> {

        /**
         * Kept so the draw listener is added to the description view only once per binder, even
         * though emit runs for every value.
         */
        private var drawListener: ViewTreeObserver.OnDrawListener? = null

        override suspend fun emit(value: TopicInfo) {
            val info = value
            GlideApp.with(fragment.avatar_iv).load(info.cover_url)
                .centerCrop()
                .into(fragment.avatar_iv)
            fragment.name_iv.text = info.title
            fragment.content_amount_tv.text =
                "${format(info.content_count)}内容"
            fragment.people_amount_tv.text = "${format(info.fans_count)}成员"

            // The apply button is visible only when apply_button is true, and its click opens
            // apply_url through SchemeDispatcher.
            fragment.apply_join.visibility =
                if (info.apply_button) View.VISIBLE else View.GONE

            fragment.apply_join.setOnClickListener(ApplyClickListener(info))
            // Clearing first keeps repeated emissions from piling up duplicate admin avatars.
            fragment.manager_avatar_container.removeAllViews()
            info.admin.forEachIndexed { index, author ->
                fragment.addAvatarView(fragment.manager_avatar_container, author, index != 0)
            }
            // The join button is hidden once the user already follows the topic.
            fragment.join_btn.visibility =
                if (info.followed) View.GONE else View.VISIBLE
            fragment.join_btn.setOnClickListener(JoinClickListener(info, this))
            // The description view is set to its folded state before its text is set.
            fragment.topic_desc_tv.setMFoldText("更多")
            fragment.topic_desc_tv.fold()
            fragment.topic_desc_tv.setExpandSpanClick(false)
            fragment.topic_desc_tv.text = info.description
            // An empty or null description gets zero padding and a start margin of R.dimen.dp_5.
            if (info.description.isNullOrEmpty()) {
                fragment.topic_desc_tv.setPadding(0, 0, 0, 0)
                fragment.topic_desc_tv.setStartMargin(
                    fragment.dimenPx(R.dimen.dp_5)
                )
            }
            fragment.viewModel?.topPosts?.observe(fragment, fragment.TopPostObserver())
            if (drawListener == null) {
                val listener = EllipsisDrawListener(this)
                drawListener = listener
                fragment.topic_desc_tv.viewTreeObserver.addOnDrawListener(
                    listener
                )
            }
            // Tapping the description opens TopicReferralDialogFragment with the full description,
            // and does nothing if the fragment has no activity.
            fragment.topic_desc_tv.setOnClickListener(DescClickListener(info, this))
        }

        class DescClickListener(private val info: TopicInfo, private val binder: TopicInfoBinder) :
            View.OnClickListener {
            override fun onClick(view: View) {
                binder.fragment.activity?.run {
                    TopicReferralDialogFragment.show(
                        this,
                        "TopicReferralDialogFragment",
                        info.description
                    )
                }
            }

        }

        class EllipsisDrawListener(private val binder: TopicInfoBinder) :
            ViewTreeObserver.OnDrawListener {

            override fun onDraw() {
                val ellipsisCount =
                    binder.fragment.topic_desc_tv.layout.getEllipsisCount(
                        binder.fragment.topic_desc_tv.lineCount - 1
                    )
                val end =
                    binder.fragment.topic_desc_tv.layout.getEllipsisCount(
                        binder.fragment.topic_desc_tv.lineCount - 1
                    )
            }

        }

        /**
         * Asks the view model to join the topic by id and hides the tapped button at once, without
         * waiting for a result.
         */
        class JoinClickListener(private val info: TopicInfo, private val binder: TopicInfoBinder) :
            View.OnClickListener {
            override fun onClick(view: View) {
                binder.fragment.viewModel?.joinTopic(info.id)
                view.visibility = View.GONE
            }

        }

        class ApplyClickListener(private val info: TopicInfo) :
            View.OnClickListener {
            override fun onClick(view: View) {
                SchemeDispatcher.dispatch(info.apply_url)
            }
        }
    }

    /**
     * Suspends for as long as the flow keeps emitting. If the view model is null or topicInfoFlow
     * returns null, it returns at once and nothing is bound.
     */
    suspend fun remoteDataReceive() {
        viewModel?.topicInfoFlow()?.collect(
            TopicInfoBinder(this)
        )
    }

    override fun onViewCreated(view: View) {
    }

    /**
     * The job runs in the view model's scope, which can outlive this view, so it is cancelled here
     * before the views go away.
     */
    override fun onDestroyView() {
        topicInfoJob?.cancel()
        topicInfoJob = null
        super.onDestroyView()
    }


    /**
     * Inner class so it can reach the fragment's views, activity and showTopDialog.
     */
    inner class TopPostObserver : Observer<List<Dynamic>> {

        /**
         * Inflates one pinned-post row with its description. A tap opens the post's detail by
         * post_id, and both a long press and the cancel button lead to showTopDialog.
         */
        private fun addTopPost(linearLayout: LinearLayout?, b: Dynamic) {
            // Padding is cleared while the row is added and then set to R.dimen.dp_14 at the
            // bottom once at least one row exists.
            linearLayout?.setPadding(0, 0, 0, 0)
            val view = LayoutInflater.from(activity).inflate(
                R.layout.item_dynamic_top_post,
                linearLayout,
                false
            )
            val textView = view.findViewById<TextView>(R.id.text_view)
            textView.text = b.description
            view.setOnClickListener {
                loadServer(IDynamic::class.java).startDynamicDetail(
                    mapOf(
                        "id" to b.post_id
                    )
                )
            }
            view.setOnLongClickListener {
                showTopDialog(b)
                return@setOnLongClickListener true
            }
            val cancelButton = view.findViewById<View>(R.id.cancel_button)
            cancelButton?.setOnClickListener {
                showTopDialog(b)
            }

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dimenPx(
                    R.dimen.dp_21
                )

            )
            layoutParams.leftMargin = dimenPx(R.dimen.dp_16)
            layoutParams.rightMargin = dimenPx(R.dimen.dp_16)
            layoutParams.topMargin = dimenPx(R.dimen.dp_12)
            linearLayout?.addView(view, layoutParams)
            linearLayout?.setPadding(0, 0, 0, dimenPx(R.dimen.dp_14))
        }

        /**
         * Rebuilds the list from scratch on each change, and a null list leaves the container
         * empty.
         */
        override fun onChanged(list: List<Dynamic>?) {
            top_post_container.removeAllViews()
            list?.forEach {
                addTopPost(top_post_container, it)
            }
        }


    }

    fun getViewModel(): TopicDetailViewModel? {
        return viewModel
    }

    /**
     * Shows a confirmation dialog before unpinning a post, but only when the current user's uid is
     * in the topic's admin list.
     */
    fun showTopDialog(dynamic: Dynamic) {
        val userId =
            (loadServer(IAccount::class.java).fetchCurUser()
                .value as UserLiteModel?)?.uid
        // Only topic admins may cancel a pinned post
        val admin = viewModel?.topicInfo?.admin
        // When the view model has no admin list yet, the check is skipped and the dialog is still
        // shown.
        if (admin != null) {
            if (!admin.any { it.uid == userId }) {
                return
            }
        }
        // The dialog is built inside the view model's scope. Its positive button calls cancelTop,
        // and the negative button just dismisses the dialog.
        viewModel?.viewModelScopeOf()?.launch {
            MaterialAlertDialogBuilder(
                activity!!, R.style.MaterialAlertDialog_MaterialComponents_Label_Text_Image_Avatar_Title_Subtitle
            )
                .setMessage("是否取消置顶？").setPositiveButton("确定") { dialog: DialogInterface, which: Int ->
                    getViewModel()?.cancelTop(dynamic)
                }.setNegativeButton(
                    "取消",
                    DismissClickListener.instance
                ).show()
        }
    }

    /**
     * Stateless, so one shared instance serves as the negative button listener for every dialog.
     */
    private class DismissClickListener : DialogInterface.OnClickListener {

        companion object {
            val instance = DismissClickListener()
        }

        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}
