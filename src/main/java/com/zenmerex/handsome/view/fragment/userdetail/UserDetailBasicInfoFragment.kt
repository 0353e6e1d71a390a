/*
 * Shows one user's profile header: avatar, name, signature, follow, fan and like counts, cover
 * image, tag chips, and follow and chat buttons. loadData reads the "userid" argument, wires the
 * fixed buttons and title bars, then calls refreshData. refreshData fetches the user in the view
 * model scope, copies the top-level counts into the profile and hands it to bindUser, which fills
 * the views and rebuilds the chips through bindTags and addTagItem. A scroll offset supplied from
 * outside drives displayTitleProgress, which fades the hidden title bar in and the header out. A
 * block-state change for this uid runs refreshData again, so uid must be set before either path
 * runs.
 */
package com.zenmerex.handsome.view.fragment.userdetail

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.account.model.AccountApi
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.FollowListActivity
import com.zenmerex.handsome.view.activity.UserBackGroundChangeActivity
import com.zenmerex.handsome.view.activity.UserFansActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import com.zenmerex.router.share.IBlock
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import com.zenmerex.ui.com.meteor.ui.WowFlowLayout
import app.account.binding.requireLogin
import app.follow.FollowButtonBinder
import app.image2.ImageLoader
import app.network.Http
import app.util.ResourceUtils as DensityUtils
import app.util.ResourceUtils
import app.util.StatusBarUtils
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.changeMarginBottom as setMarginBottom
import unnamed.changeMarginTop as setMarginTop
import unnamed.expandTouchArea
import unnamed.setRoundedCorners
import unnamed.setSize

open class UserDetailBasicInfoFragment : BaseTabOptionSimpleFragment() {
    /**
     * The status bar dark mode last applied, so StatusBarUtils is called only when the title alpha
     * crosses 0.5.
     */
    var statusBarDark = false
    /**
     * The last offset handled; starting at -1 lets a first call with 0 through.
     */
    var scrollOffset = -1f

    /**
     * Set from the "userid" argument in loadData; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uid: String
    var userModel: UserLiteModel? = null
    /**
     * Kept so its observers can be removed before bindUser rebinds, which stops a refresh from
     * stacking observers.
     */
    private var followStateLiveData: LiveData<*>? = null

    /**
     * Clears the tag container and offers four chips: verified icon, gender with birthday,
     * address, and badge; addTagItem drops any chip that has neither an icon nor text.
     */
    open fun bindTags(user: UserLiteModel) {
        val flowLayout = requireView().findViewById<WowFlowLayout>(R.id.user_tag_container)

        flowLayout.removeAllViews()
        addTagItem(user.show?.v_icon ?: "", "")

        var genderUrl = ""
        // A gender icon is shown only when show_type_gender is 2 and gender is 1 or 2; in every
        // other case the URL stays empty and the chip carries the birthday text alone.
        if (user.show?.show_type_gender == 2) {
            if (user.gender == 1) {
                genderUrl = Uri.parse("android.resource://${activity?.packageName}/${R.drawable.profile_gender_male}").toString()
            } else if (user.gender == 2) {
                genderUrl = Uri.parse("android.resource://${activity?.packageName}/${R.drawable.profile_gender_female}").toString()
            }
        }
        // A show_type value of 1 hides the birthday here and the address on the next line by
        // passing empty text.
        addTagItem(genderUrl, if (user.show?.show_type_birthday == 1) "" else user.show?.birthday ?: "")
        addTagItem("", if (user.show?.show_type_address == 1) "" else (user.show?.address ?: ""))

        addTagItem(user.badge?.icon ?: "", user.badge?.name ?: "")


        // The signature keeps a dp_20 bottom gap only when at least one chip was added; with no
        // chips the gap is removed.
        val childCount = flowLayout.childCount

        if (childCount == 0) {
            val attView = requireView().findViewById<TextView>(R.id.user_spec_reveal_tv)
            attView.setMarginBottom(0)
        } else {
            val attView = requireView().findViewById<TextView>(R.id.user_spec_reveal_tv)
            attView.setMarginBottom(resources.getDimensionPixelOffset(R.dimen.dp_20))
        }

    }


    /**
     * Maps a scroll offset to a title alpha. Example: title height 150, status bar 50, offset -100
     * gives 100 / 200 = 0.5, so the title and the cover both have alpha 0.5. Because 0.5 is not
     * above 0.5, the status bar stays light. An offset of -300 gives 1.5, which is clamped to 1.
     */
    fun displayTitleProgress(offset: Float, callback: ((Float) -> Unit)? = null) {
        // Repeated offsets return early, so no layout or status bar work is done.
        if (scrollOffset == offset) return
        scrollOffset = offset

        // Returns quietly once the view is gone.
        val titleContainerRl = view?.findViewById<RelativeLayout>(R.id.hidden_title_container_rl) ?: return
        val progress = Math.abs(offset) * 1f / (titleContainerRl.layoutParams.height + DensityUtils.getStatusBarHeight(activity))
        titleContainerRl.alpha = minOf(1f, progress)

        requireView().findViewById<ImageView>(R.id.user_cover_iv).alpha = 1 - titleContainerRl.alpha
        requireView().findViewById<ImageView>(R.id.user_cover_shadow_iv).alpha = 1 - titleContainerRl.alpha
        callback?.invoke(titleContainerRl.alpha)

        // Flips the stored flag and the status bar only when the alpha crosses 0.5.
        if (statusBarDark != (titleContainerRl.alpha > 0.5f)) {
            statusBarDark = !statusBarDark
            StatusBarUtils.setDarkModeForContext(activity, statusBarDark)
        }

        requireView().findViewById<WowFlowLayout>(R.id.user_tag_container).alpha = 1 - titleContainerRl.alpha
        requireView().findViewById<TextView>(R.id.user_spec_reveal_tv).alpha = 1 - titleContainerRl.alpha

        val absOffset = Math.abs(offset).toInt()
        val baseInfoRootHeight = requireView().findViewById<RelativeLayout>(R.id.base_info_root).measuredHeight
        // The title bar's top margin follows the scroll but stops at the header height minus dp_20
        // minus the bar height. Example: root 600, dp_20 at 40, bar 150 gives a cap of 410, so an
        // offset of -500 sets the margin to 410.
        val offsetCurrent = Math.min(absOffset, baseInfoRootHeight - ResourceUtils.getDimensionPixelSize(R.dimen.dp_20) - titleContainerRl.layoutParams.height)
        val lp = titleContainerRl.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = offsetCurrent
        titleContainerRl.layoutParams = lp
    }

    /**
     * Stores the model, fills the header views, and attaches the click handlers and follow
     * observer.
     */
    open fun bindUser(b: UserLiteModel) {
        this.userModel = b
        // A missing avatar is replaced with the default resource URI, written back into the model;
        // activity!! throws if the fragment is detached.
        if ((b.avatar).isNullOrEmpty()) {
            var url = Uri.parse("android.resource://${activity!!.packageName}/${R.mipmap.profile_avatar_default}").toString()
            b.avatar = url
        }
        Glide.with(this).load((b.avatar))
            .placeholder(com.zenmerex.handsome.R.mipmap.meteor_avatar_default)
            .circleCrop()
            .into(requireView().findViewById(com.zenmerex.handsome.R.id.avatar_reveal_iv))

        requireView().findViewById<TextView>(com.zenmerex.handsome.R.id.name_reveal_tv).text = b.name
        requireView().findViewById<TextView>(R.id.user_spec_reveal_tv).setCompoundDrawables(null, null, null, null)

        requireView().findViewById<TextView>(com.zenmerex.handsome.R.id.user_spec_reveal_tv).text = b.sign
        requireView().findViewById<TextView>(com.zenmerex.handsome.R.id.attention_num_reveal_tv).text = b.follows_num.toString()
        requireView().findViewById<TextView>(com.zenmerex.handsome.R.id.fanstext).text = b.fans_num.toString()

        // A missing background is likewise written back into the model as the default drawable
        // URI.
        if ((b.background).isNullOrEmpty()) {
            b.background = Uri.parse("android.resource://${activity!!.packageName}/${R.drawable.profile_user_background_default}").toString()
        }

        // 背景图片
        Glide.with(this).load(Uri.parse((b.background)))
            .placeholder(R.drawable.profile_user_background_default)
            .centerCrop()
            .into(requireView().findViewById<ImageView>(R.id.user_cover_iv))

        requireView().findViewById<TextView>(R.id.title_tv).text = b.name

        // 聊天
        requireView().findViewById<TextView>(R.id.chat_trigger_btn).setOnClickListener {
            // 未登陆 -> 登陆回调
            requireLogin() {
                // 打开聊天页面
                val activity = loadServer<IActivityOwner>(this).curActivity()?.get()
                // The current user's avatar thumbnail may be null if no current user is loaded.
                var avatarMe = loadServer<IAccount>(this).fetchCurUser().value?.avatar_thumb
                loadServer<IIm>(this).startActivity(activity, 1, b.uid, avatarMe, b.name, b.avatar_thumb, false)
            }
        }
        requireView().findViewById<TextView>(com.zenmerex.handsome.R.id.likes_num_reveal_tv).text = b.collected_num.toString()

        // The cover and the avatar both open UserBackGroundChangeActivity with the same request
        // code, 1122, passing the image URL and an empty title.
        requireView().findViewById<ImageView>(R.id.user_cover_iv).setOnClickListener {
            startActivityForResult(Intent(this@UserDetailBasicInfoFragment.activity, UserBackGroundChangeActivity::class.java).apply {
                putExtra("key_image_url", b.background)
                putExtra("key_title", "")
            }, 1122)
        }

        requireView().findViewById<ShapeableImageView>(com.zenmerex.handsome.R.id.avatar_reveal_iv).setOnClickListener {

            startActivityForResult(Intent(this@UserDetailBasicInfoFragment.activity, UserBackGroundChangeActivity::class.java).apply {
                putExtra("key_image_url", b.avatar)
                putExtra("key_title", "")
            }, 1122)
        }

        bindTags(b)
        // 是否是好友 区分 ->
        followStateLiveData?.removeObservers(viewLifecycleOwner)
        // The follow button is bound to userModel, which was just set to b, and its state controls
        // the chat button, which is visible only while the state is true.
        val followState = FollowButtonBinder.bindUser(userModel, requireView().findViewById(R.id.attention_trigger_btn), viewModel.viewModelScope)
        followStateLiveData = followState
        followState.observe(viewLifecycleOwner , Observer(){
            if(it){
                requireView().findViewById<TextView>(R.id.chat_trigger_btn).visibility = View.VISIBLE
            }else{
                requireView().findViewById<TextView>(R.id.chat_trigger_btn).visibility = View.GONE
            }
        })
    }

    /**
     * Builds one rounded, half-transparent white chip holding an optional 12dp icon and optional
     * white text.
     */
    private fun addTagItem(icon: String?, text: String?) {
        // Item 布局
        val itemView = LinearLayout(activity)
        itemView.setBackgroundColor(Color.parseColor("#80ffffff"))
        itemView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_11))

        val paddingH = ResourceUtils.getDimensionPixelSize(R.dimen.dp_10)
        itemView.setPadding(paddingH, 0, paddingH, 0)
        // icon
        if (!(icon).isNullOrEmpty()) {
            val iconIv = ImageView(activity)
            val iconWidthHeight = ResourceUtils.getDimensionPixelSize(R.dimen.dp_12)
            val iconLp = LinearLayout.LayoutParams(iconWidthHeight, iconWidthHeight)
            iconLp.gravity = Gravity.CENTER_VERTICAL
            // The icon gets a right margin only when text follows it.
            if (!text.isNullOrEmpty()) {
                iconLp.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_4)
            }
            ImageLoader.with(iconIv)
                .load(icon)
                .into(iconIv)
            itemView.addView(iconIv, iconLp)
        }

        // text
        if (!text.isNullOrEmpty()) {
            val textLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            textLp.gravity = Gravity.CENTER_VERTICAL
            val v = TextView(activity)
            v.setTextColor(Color.WHITE)
            v.text = text
            v.includeFontPadding = false
            // The size is a pixel value taken from a dimension, so it is set in pixels and not
            // scaled again.
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.dp_11).toFloat())
            itemView.addView(v, textLp)
        }
        // The chip is added at dp_22 height only if it got an icon or text, so empty calls add
        // nothing.
        if (itemView.childCount > 0) {
            val flowLayout = requireView().findViewById<WowFlowLayout>(R.id.user_tag_container)
            flowLayout.addView(itemView, ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixelSize(R.dimen.dp_22))
        }
    }


    private fun observeBlockState() {
        // The observer is tied to the fragment's own lifecycle, not to the view lifecycle.
        loadServer<IBlock>(this).blockStateLiveData()?.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                // Refreshes only when the emitted id is non-empty and equals this page's uid.
                if ((t?.length ?: 0) > 0 && this@UserDetailBasicInfoFragment.uid == t) {
                    refreshData()
                }
            }
        })
    }

    /**
     * Fetches the user again and rebinds the whole header through bindUser.
     */
    open fun refreshData() {
        viewModel.viewModelScope.launch {
            val accountApi: AccountApi = Http.createService(AccountApi::class.java)
            val userData = accountApi.fetchUserInfo(uid).data
            // The isActive check skips binding if the scope was cancelled while the request ran.
            if (userData != null && isActive) {
                // Counts always come from the top-level data, but badge and show replace the
                // profile's values only when they are non-null. A null profile binds nothing.
                userData.profile?.let {
                    it.collect_num = userData.collect_num
                    it.collected_num = userData.collected_num
                    it.fans_num = userData.fans_num
                    it.follows_num = userData.follows_num
                    userData.badge?.let { badge -> it.badge = badge }
                    userData.show?.let { show -> it.show = show }
                    bindUser(it)
                }
            }
        }
    }

    override fun loadData() {
        // arguments!! throws if there are no arguments, and toString turns a missing "userid" into
        // the text "null".
        this.uid = arguments!!.getString("userid").toString()

        requireView().findViewById<LinearLayout>(R.id.attention_container_ll).visibility = View.VISIBLE
        // Both back buttons get a dp_20 larger touch area and close the activity.
        requireView().findViewById<ImageView>(R.id.black_btn).expandTouchArea(resources.getDimensionPixelOffset(R.dimen.dp_20))
        requireView().findViewById<ImageView>(R.id.black_copy_btn).expandTouchArea(resources.getDimensionPixelOffset(R.dimen.dp_20))
        requireView().findViewById<ImageView>(R.id.black_btn).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.black_copy_btn).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.user_setting_btn).setImageResource(R.drawable.icon_write_menu)
        requireView().findViewById<ImageView>(R.id.user_setting_copy_btn).setImageResource(R.drawable.icon_write_menu)
        // The copy menu button is tinted black and wired to the channel share, but it is hidden
        // further down, so only user_setting_btn is reachable.
        requireView().findViewById<ImageView>(R.id.user_setting_copy_btn).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)

        requireView().findViewById<ImageView>(R.id.user_setting_copy_btn).setOnClickListener {
            MeteorShareOrInviteDialogFragment.showChannelFragment(this, "user", uid)
        }

        requireView().findViewById<ImageView>(R.id.user_setting_btn).setOnClickListener {

            activity?.let {
                MeteorShareOrInviteDialogFragment.sendInnerShare(it, "user", uid)
            }
        }

        requireView().findViewById<ImageView>(R.id.user_setting_copy_btn).visibility = View.GONE

        // The fetch is asynchronous, so the header is bound after the rest of loadData has run.
        refreshData()

        // hidden
        val hiddenTitleContainerRl = requireView().findViewById<RelativeLayout>(R.id.hidden_title_container_rl)
        // Sets the hidden bar's height to the status bar plus dp_48; displayTitleProgress reads
        // this height.
        hiddenTitleContainerRl.setSize(-1f, DensityUtils.getStatusBarHeight(activity) + resources.getDimensionPixelOffset(R.dimen.dp_48).toFloat())

        // origin_title
        val o = requireView().findViewById<RelativeLayout>(R.id.origin_title_container_rl)
        // Pushes the visible title bar below the status bar.
        o.setMarginTop(DensityUtils.getStatusBarHeight(activity))

        // 粉丝 关注
        requireView().findViewById<TextView>(R.id.attention_num_reveal_tv).parent.let {
            (it as View).setOnClickListener {
                // The parent of each count text is the tap target, so the whole count block opens
                // its list.
                FollowListActivity.openWithRemoteId(activity, uid)
            }
        }
        requireView().findViewById<TextView>(R.id.fanstext).parent.let {
            (it as View).setOnClickListener {
                UserFansActivity.startFansPageForUser(activity, uid)
            }
        }

        // Registered last, after uid is set, because the observer compares against uid.
        observeBlockState()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_detail_basic_info
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun initView(view: View) {

    }

}
