/*
 * Shows the header of a favorite collection's detail page and keeps it in step with the
 * collection. loadData calls observeDetail, which asks the parent fragment's
 * FavoriteDetailViewModel to fetch the detail for the "favoriteIdKey" argument and runs bindDetail
 * on each emission. bindDetail then calls bindViews and bindCoverClick, which fill in the cover,
 * title, counters and overlapping collaborator avatars and pass the detail to detailCallback. The
 * fragment registers itself as an IFavoriteChange listener, so an EDIT change reloads and a DELETE
 * finishes the activity. onScrollChanged feeds applyTitleAlpha to fade between the cover and the
 * collapsed title bar.
 */
package com.zenmerex.handsome.view.fragment.favoritedetail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.account.binding.requireLogin
import app.content.label.FavoriteDetailViewModel
import app.image2.BorderTransform
import app.image2.ImageLoader
import app.analytics.GrowingIoHelper
import app.navigation.startVisibleActivityWithBundle
import app.navigation.viewModelScope
import app.util.ColorBlender
import app.util.IntSettings
import app.util.ResourceUtils
import app.util.StatusBarUtils
import com.example.collection.CollectionApi
import com.example.collection.FavoriteEditActivity
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.FavoriteBackGroundChangeActivity
import com.zenmerex.handsome.view.activity.UserDetailActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.loadServer
import com.zenmerex.router.safeRegisteServer
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.launch

/**
 * 收藏基础信息, 自己作为视图方关注作为服务方的change行为,并给出change回调(主要用于刷新界面数据)
 */
open class FavoriteDetailBasicInfoSelfFragment : BaseTabOptionSimpleFragment(), IFavoriteChange {

    /**
     * Invoked at the end of bindViews with each bound detail; null means no listener.
     */
    var detailCallback: ((CollectionApi.FavoriteDetail) -> Unit)? = null
    /**
     * Holds isOwner of the last detail bound in bindViews and stays false until the first full
     * bind.
     */
    var owner: Boolean = false
    /**
     * Builds one avatar bubble: a RelativeLayout that stacks the avatar image under a centred
     * white text. It is sized 30dp square and appended to collaborators_container_ll.
     */
    fun addCollaboratorItem(
        index: Int,
        count: Int, avatar: String?, borderSize: Int, borderColor: Int,
        text: String?=""
    ) {
        val imageView = ImageView(activity)
        val textView = TextView(activity)
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ResourceUtils.getDimensionPixelSize(R.dimen.dp_12).toFloat()
        )
        textView.setTextColor(Color.WHITE)
        textView.gravity = Gravity.CENTER
        textView.text = text
        val layoutParams =
            LinearLayout.LayoutParams(
                resources.getDimensionPixelOffset(R.dimen.dp_30),
                resources.getDimensionPixelOffset(R.dimen.dp_30)
            )
        // Every item after index 0 is pulled 7dp left, so the avatars overlap; the first starts
        // flush.
        layoutParams.leftMargin =
            if (index == 0) {
                0
            } else {
                (-resources.getDimensionPixelOffset(R.dimen.dp_7))
            }
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP


        // A null or empty avatar, as passed by addSelfCollaboratorItem, loads a null model, so
        // only the create-cooperate placeholder shows, without a border. Other avatars get a
        // BorderTransform, are sized to the 30dp params and fall back to the error drawable.
        if (avatar == null || avatar.isEmpty()) {
            ImageLoader
                .with(activity!!)
                .load(null as String?).placeholder(R.mipmap.create_cooperate_icon)
                .into(imageView)
        } else
            ImageLoader
                .with(activity!!)
                .load(avatar)
                .apply(
                    RequestOptions.bitmapTransform(
                        BorderTransform(
                            activity, borderSize, borderColor, "#ffffff", borderColor
                        )
                    )
                )
                .override(layoutParams.width, layoutParams.height)
                .error(R.drawable.profile_favorite_cover_error)
                .into(imageView)

        val layout = RelativeLayout(activity)
        layout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Because the items overlap, a higher index draws on top; for example the summary bubble
        // added with index 3 sits above indices 0 and 1.
        layout.elevation = index.toFloat() //设置layout的层叠顺序和索引变化正相关
        // requireView throws when the view is gone, so this may only run while the fragment's view
        // exists.
        requireView().findViewById<LinearLayout>(R.id.collaborators_container_ll)
            .addView(layout, layoutParams)
    }


    /**
     * Open for subclasses. Here it returns early when nobody is logged in and otherwise reads the
     * current user's uid and compares it with the creator's.
     */
    open fun checkCurrentUserIsCreator(
        detail: CollectionApi.FavoriteDetail,
        index: Int, borderSize: Int, borderColor: Int
    ) {
        if (!loadServer<IAccount>().isLogged()) {
            return
        }
        val curUser = loadServer<IAccount>().fetchCurUser().value
        val uid = curUser?.uid
        if (uid != detail.collection.creator?.uid) {
        }
    }


    /**
     * Returns at once if the view or its edit_btn is absent, in which case no views, listeners,
     * owner or detailCallback are touched.
     */
    open fun bindViews(
        detail: CollectionApi.FavoriteDetail
    ) {
        if (view?.findViewById<TextView>(R.id.edit_btn) == null) {
            return
        }
        requireView().findViewById<TextView>(R.id.edit_btn).apply {
            visibility = if (detail.collection.isOwner()) View.VISIBLE else View.GONE
        }
        val uri = Uri.parse(detail.collection.background)
        ImageLoader.with(activity!!).load(uri).into(requireView().findViewById<ImageView>(R.id.cover_iv))
        requireView().findViewById<TextView>(R.id.name_tv).text = detail.collection.title
        requireView().findViewById<RelativeLayout>(R.id.name_edit_iv).apply {
            // The name edit icon shows only when the displayed title equals the fixed
            // default-folder literal; tapping it forwards to name_tv's click.
            this.visibility = if ((requireView().findViewById<TextView>(R.id.name_tv).text == "默认收藏夹")) View.VISIBLE else View.GONE
        }
        requireView().findViewById<RelativeLayout>(R.id.name_edit_iv).apply {
            setOnClickListener { requireView().findViewById<TextView>(R.id.name_tv).performClick() }
        }

        // Tapping the title does something only for the owner: it clicks edit_btn, whose listener
        // (set in loadData) opens FavoriteEditActivity.
        findCachedView<View>(R.id.name_tv) ?.apply {
            this.setOnClickListener {
                if (detail.collection.isOwner()) {
                    requireView().findViewById<TextView>(R.id.edit_btn).performClick()
                }
            }
        }

        // For example, like_num 12 renders as "12人点赞".
        requireView().findViewById<TextView>(R.id.content_num_tv).text =
            "${(detail.collection.like_num)}人点赞"

        requireView().findViewById<TextView>(R.id.attention_num_tv).text =
            "${(detail.collection.fans_count)}关注"

        if ((detail.collection.is_private)) {
            requireView().findViewById<TextView>(R.id.attention_num_tv).visibility =
                View.GONE; // hide the text_view
        }

        // These 15dp and 1dp pixel values are passed on to addCollaboratorItem for the border
        // transform.
        val size = ResourceUtils.getDimensionPixelSize(R.dimen.dp_15)
        val borderSize = ResourceUtils.getDimensionPixelSize(R.dimen.dp_1)
        detail.collection.apply {
            collaborators.apply {
                val count = this.size
                // Old bubbles are cleared first, so a rebind after a refetch does not duplicate
                // avatars.
                requireView().findViewById<LinearLayout>(R.id.collaborators_container_ll).removeAllViews()

                // At most the first two collaborators get avatars, at indexes 0 and 1.
                this.take(2).forEachIndexed { index, it ->
                    addCollaboratorItem(
                        index,
                        count,
                        it.avatar_thumb,
                        size,
                        borderSize
                    )
                }

                // With more than two collaborators, a summary bubble on the default background
                // shows the rest; for example, 5 collaborators give two avatars plus a "3+" item.
                if (count > 2) {
                    addCollaboratorItem(
                        3,
                        count,
                        Uri.parse("android.resource://" + activity!!.packageName + "/${R.drawable.profile_favorite_background_default}")
                            .toString(),
                        size,
                        borderSize,
                        (count - 2).toString() + "+"
                    )
                }

                // The collaborator count is passed in the index position.
                checkCurrentUserIsCreator(
                    detail,
                    count,
                    size,
                    borderSize
                )

                requireView().findViewById<LinearLayout>(R.id.collaborators_container_ll)
                    .setOnClickListener {
                        openCollaboratorsList(detail)
                    }

                // For the owner, one more bubble is appended when the current user is also listed
                // among the collaborators.
                if (detail.collection.isOwner())
                    addSelfCollaboratorItem(detail, size, borderSize)
            }
        }

        owner = detail.collection.isOwner()

        detailCallback?.let { it(detail) }
    }

    //打开协作者列表
    fun openCollaboratorsList(detail: CollectionApi.FavoriteDetail) {
        // Returns without action when there is no collaborator list.
        val list = detail.collection?.collaborators
        if (list == null) {
            return
        }
        val curView = requireView().findViewById<LinearLayout>(R.id.collaborators_container_ll)
        val childCount: Int = curView.childCount
        // A single child means only one bubble is shown. In that case a tap opens the creator's
        // profile instead of the list, but only when both a current user and a creator uid are
        // present.
        if (childCount == 1) {
            val uid = loadServer<IAccount>().fetchCurUser().value
            val userId = detail.collection?.creator?.uid
            if ((uid==null) || (userId == null)) return
            UserDetailActivity.start(userId, GrowingIoHelper.getPageName(this))
            return
        }
        // Otherwise the list opens behind requireLogin, only while the activity is not finishing,
        // and receives the collection id, the collaborators and the creator uid.
        requireLogin {
            val uid = detail.collection?.creator?.uid
            if (uid != null) {
                activity?.let {
                    if (!it.isFinishing) {
                        FavoriteCooperateListFragment.start(activity, detail.collection!!.id, list, uid)
                    }
                }
            }

        }
    }


    /**
     * Nothing shows without arguments or without "favoriteIdKey". The dialog's callback clicks
     * edit_btn, and any throwable raised while showing it is only printed.
     */
    open fun showShareDialog() {
        arguments?.let { bundle ->
            bundle.getString("favoriteIdKey")?.let { favoriteRefId ->
                try {
                    MeteorShareOrInviteDialogFragment.showEmptyShareFragment(this, "board", favoriteRefId) {
                        requireView().findViewById<TextView>(R.id.edit_btn).performClick()
                    }

                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Follows the same flow as showShareDialog but opens the invite variant; bindDetail picks
     * between the two by privacy.
     */
    open fun showInviteDialog() {
        arguments?.let { bundle ->
            bundle.getString("favoriteIdKey")?.let { favoriteRefId ->
                try {
                    MeteorShareOrInviteDialogFragment.showEmptyInviteFragment(this, "board", favoriteRefId) {
                        requireView().findViewById<TextView>(R.id.edit_btn).performClick()
                    }

                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_favorite_detail_basic_info_self
    }

    override fun initView(view: View) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

            // Registration runs in the view model's coroutine scope and is what routes changed and
            // cooperatorChanged to this fragment.
            viewModel.viewModelScope.launch {
                safeRegisteServer<IFavoriteChange>(this@FavoriteDetailBasicInfoSelfFragment)

           }
    }

    /**
     * The view model is scoped to the parent fragment; with no parent, nothing is fetched or
     * observed. Earlier observers are removed before observing again, so repeated calls (from
     * loadData, EDIT changes and cover results) leave one observer. arguments!! throws on null,
     * which loadData guards against.
     */
    fun observeDetail() {
        val detailViewModel = (parentFragment)?.let {
            ViewModelProvider(it)[FavoriteDetailViewModel::class.java]
        }
        detailViewModel?.fetchDetail(arguments!!.getString("favoriteIdKey").toString())
        detailViewModel?.collectionDetail?.removeObservers(this)
        // Binding errors are printed instead of escaping into LiveData's dispatch.
        detailViewModel?.collectionDetail?.observe(this){
            try {
                bindDetail(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Without arguments nothing is set up, because both the fetch and the edit intent need them.
     */
    override fun loadData() {
        if (arguments == null) {
            return
        }
        observeDetail()

        findCachedView<TextView?>(R.id.edit_btn) ?.apply {
            this.setOnClickListener {
                // The fragment's whole arguments bundle is forwarded to FavoriteEditActivity.
                startVisibleActivityWithBundle(FavoriteEditActivity::class.java, arguments!!)
            }
        }

        findCachedView<ImageView?>(R.id.back_iv) ?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Returns when no current user is known. On a uid match, a blank bubble is added at an index
     * equal to the collaborator count; for example, 4 collaborators give index 4, so it overlaps
     * and draws above the earlier items.
     */
    fun addSelfCollaboratorItem(
        detail: CollectionApi.FavoriteDetail,
        size: Int,
        borderSize: Int
    ) {
        val curUser = loadServer<IAccount>().fetchCurUser().value ?: return
        var flag = false
        detail.collection.collaborators.forEach {
            if (it.uid == curUser.uid) {
                flag = true
            }
        }
        if (flag)
            addCollaboratorItem(
                detail.collection.collaborators.size,
                detail.collection.collaborators.size,
                "", size, borderSize
            )
    }

    fun bindDetail(detail: CollectionApi.FavoriteDetail?) {
        if (detail == null) {
            return
        }


            val isPrivate = detail.collection.is_private
            // Privacy decides two things. textView8 is shown only for private collections, and the
            // share icon opens the share dialog for private ones but the invite dialog for public
            // ones.
            if (isPrivate) {

                if (view?.findViewById<TextView>(R.id.textView8) != null) {
                    requireView().findViewById<TextView>(R.id.textView8).apply {
                        visibility = (View.VISIBLE)
                    }
                }

                findCachedView<View> (R.id.share_actual_iv) ?.apply {
                    setOnClickListener { showShareDialog() }
                }

            }else {
                if (view?.findViewById<TextView>(R.id.textView8) != null) {
                    requireView().findViewById<TextView>(R.id.textView8).apply {
                        visibility = (View.GONE)
                    }
                }

                findCachedView<View> (R.id.share_actual_iv) ?.apply {
                    setOnClickListener { showInviteDialog() }
                }
            }

        // A missing background is replaced on the detail itself with the bundled default cover
        // URI, so bindViews and the cover-change intent both receive it.
        if (detail.collection.background.isNullOrEmpty()) {
            detail.collection.background =
            Uri.parse("android.resource://" + activity!!.packageName + "/${R.drawable.profile_favorite_cover_default}")
                    .toString()
        }
        bindViews(detail)
        bindCoverClick(detail)
        val max_collaborators_nums = detail.collection?.max_collaborators_nums
        // Only a positive limit overwrites the shared maxCollaborators setting; null or 0 keeps
        // the previous value.
        if ((max_collaborators_nums!=null) && (max_collaborators_nums > 0)) {
            IntSettings.maxCollaborators = max_collaborators_nums

        }
        // The null check skips top_name_tv when the view or that id is absent.
        view?.findViewById<TextView>(R.id.top_name_tv).apply {
            if (this != null) {
                text = detail.collection.title
            }
        }
    }

    /**
     * Both branches open FavoriteBackGroundChangeActivity with the current background and the
     * favorite id under request code 1123; non-owners also get an empty key_title extra. The
     * matching result is handled in dispatchResult.
     */
    open fun bindCoverClick(detail: CollectionApi.FavoriteDetail) {
        if (detail.collection.isOwner()) {
            requireView().findViewById<ImageView>(R.id.cover_iv).setOnClickListener {

                startActivityForResult(
                    Intent(activity, FavoriteBackGroundChangeActivity::class.java).apply {
                        putExtra(
                            "key_image_url",
                            detail.collection.background
                        )
                        putExtra(
                            "favoriteIdKey",
                            arguments!!.getString("favoriteIdKey")
                        )
                    }, 1123
                )

            }
        } else {
            requireView().findViewById<ImageView>(R.id.cover_iv).setOnClickListener {

                startActivityForResult(
                    Intent(activity, FavoriteBackGroundChangeActivity::class.java).apply {
                        putExtra(
                            "key_image_url",
                            detail.collection.background
                        )
                        putExtra("key_title", "")
                        putExtra(
                            "favoriteIdKey",
                            arguments!!.getString("favoriteIdKey")
                        )
                    }, 1123
                )

            }
        }
    }

    override fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.dispatchResult(requestCode, resultCode, data)
        // Only an OK result for request 1123 refetches the detail, so a new cover is shown.
        if (requestCode == 1123 && resultCode == Activity.RESULT_OK) {
            observeDetail()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * EDIT reruns loadData, which refetches and resets the click listeners; DELETE finishes the
     * hosting activity.
     */
    override suspend fun changed(favoriteRefId: String, type: IFavoriteChange.Type) {

        if (type == IFavoriteChange.Type.EDIT) {
            loadData()
        }

        if (type == IFavoriteChange.Type.DELETE){
            activity?.finish()
        }
    }

    override suspend fun cooperatorChanged(favoriteRefId: String, id: String, uid: String, type: IFavoriteChange.Type) {
    }


    /**
     * Remembers the last status bar mode set by applyTitleAlpha, so the mode is switched only when
     * alpha crosses 0.5.
     */
    var lightStatusBar: Boolean = false
    /**
     * Alpha 0 shows the expanded header and 1 the collapsed bar. The back and share icons are
     * tinted by blending white towards black by alpha, while the title and its background fade in
     * and the cover and textView8 fade out.
     */
    open fun applyTitleAlpha(alpha: Float, maxOffset: Int, offset: Int) {
        requireView().findViewById<ImageView>(R.id.black_iv).setColorFilter(
            ColorBlender.blendColors(Color.WHITE, Color.BLACK, alpha), PorterDuff.Mode.SRC_ATOP
        )
        requireView().findViewById<ImageView>(R.id.share_actual_iv).setColorFilter(
            ColorBlender.blendColors(Color.WHITE, Color.BLACK, alpha), PorterDuff.Mode.SRC_ATOP
        )
        requireView().findViewById<TextView>(R.id.top_name_tv)
            .alpha = alpha
        requireView().findViewById<ImageView>(R.id.cover_iv)
            .alpha = (1 - alpha)

        requireView().findViewById<View>(R.id.title_background_v).alpha = alpha
        requireView().findViewById<TextView>(R.id.textView8)
            .alpha = (1 - alpha)
        val layoutParams = requireView().findViewById<ConstraintLayout>(R.id.title_container_cl).layoutParams as ViewGroup.MarginLayoutParams
        // The title bar's top margin follows the size of the offset, capped at maxOffset; for
        // example, offset -300 with cap 200 gives 200. Nothing more happens when the margin is
        // unchanged.
        val top = Math.min(maxOffset, Math.abs(offset))
        if (top != layoutParams.topMargin) {
            var overHalf = false
            if ((alpha > 0.5f)) {
                overHalf = true
            }
            if (this.lightStatusBar != overHalf) {
                this.lightStatusBar = this.lightStatusBar.not()
                StatusBarUtils.setDarkModeForContext(this.activity, this.lightStatusBar)
            }
            layoutParams.topMargin = top
            requireView().findViewById<ConstraintLayout>(R.id.title_container_cl).layoutParams = layoutParams
        }
    }

    /**
     * collapseHeight is the root height minus 20dp minus the title bar height, and alpha is
     * |offset| / collapseHeight, capped at 1. For example, with a root of 500px, 20dp as 40px and
     * a title of 100px, collapseHeight is 360; offset -180 gives alpha 0.5, and any offset past
     * 360 gives 1.
     */
    open fun onScrollChanged(offset: Int) {
        val headerMarginVertical = ResourceUtils.getDimensionPixelSize(R.dimen.dp_20)

        val maxOffset =  (requireView().findViewById<View>(R.id.favorite_base_infp_rootview)!!.measuredHeight - headerMarginVertical)
        val collapseHeight = (maxOffset - requireView().findViewById<View>(R.id.title_container_cl)!!.layoutParams.height)
        applyTitleAlpha(1f.coerceAtMost(Math.abs(offset) * 1f / collapseHeight), collapseHeight, offset)

    }
}
