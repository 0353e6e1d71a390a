/*
 * Shows and edits the signed-in user's own profile header, building on
 * UserDetailBasicInfoFragment. loadData wires the back, settings, follow, fans and edit taps,
 * sizes both title bars to the status bar, and observes the current user from IAccount, calling
 * bindUser with each non-null value. bindUser adds taps for the cover, avatar and sign views, and
 * the cover and avatar screens are started for results with request codes 1122 and 1123.
 * dispatchResult handles those results by calling uploadUserInfo; for the avatar it first sends
 * the returned upload uuid through AccountApi.updateUser.
 */
package com.zenmerex.handsome.view.fragment.userdetail

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import app.network.Http
import app.util.ResourceUtils as DensityUtils
import app.util.ResourceUtils
import app.navigation.viewModelScope
import com.google.android.material.imageview.ShapeableImageView
import com.zenmerex.account.model.AccountApi
import com.zenmerex.account.view.activity.UserEditActivity
import com.zenmerex.account.view.activity.UserIntroActivity
import com.zenmerex.account.view.activity.UserTargetChangeActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.FollowListActivity
import com.zenmerex.handsome.view.activity.SettingActivity
import com.zenmerex.handsome.view.activity.UserBackGroundChangeActivity
import com.zenmerex.handsome.view.activity.UserFansActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.loadServer
import com.zenmerex.ui.com.meteor.ui.WowFlowLayout
import kotlinx.coroutines.launch
import unnamed.expandTouchArea
import unnamed.changeMarginTop as setMarginTop
import unnamed.setSize

class UserDetailBasicInfoSelfFragment : UserDetailBasicInfoFragment() {

    /**
     * Runs on every user emission, so the listeners are replaced each time with ones that capture
     * the latest model; super runs first so the base binding is in place before the own-profile
     * changes.
     */
    override fun bindUser(user: UserLiteModel) {
        super.bindUser(user)
        requireView().findViewById<ImageView>(R.id.user_cover_iv).setOnClickListener(BackgroundChangeClickListener(user, this))
        requireView().findViewById<ShapeableImageView>(R.id.avatar_reveal_iv).setOnClickListener(AvatarChangeClickListener(user, this))
        (requireView().findViewById<TextView>(R.id.user_spec_reveal_tv).layoutParams as ViewGroup.MarginLayoutParams).apply {
            height = ViewGroup.MarginLayoutParams.WRAP_CONTENT
            requireView().findViewById<TextView>(R.id.user_spec_reveal_tv).layoutParams = this@apply
        }
        // A null or empty sign shows the prompt text in the view, which gets a trailing icon; the
        // model keeps its sign.
        if (user.sign.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.user_spec_reveal_tv)
                    .setCompoundDrawables(null, null, ResourceUtils.getDrawable(R.drawable.profile_sign_edit_icon), null)
        }
        requireView().findViewById<TextView>(R.id.user_spec_reveal_tv).text = if (user.sign.isNullOrEmpty()) "点击添加简介，让更多人了解你～" else user.sign
        requireView().findViewById<TextView>(R.id.user_spec_reveal_tv).setOnClickListener {
            // The intro screen receives the user's own sign, empty when none is set.
            UserIntroActivity.startActivity(activity!!, user.sign ?: "", true)
        }
    }

    /**
     * Each call adds another observer to the LiveData from fetchCurUser, bound to this fragment's
     * lifecycle, and hands each value to bindUser.
     */
    override fun refreshData() {
        loadServer(IAccount::class.java).fetchCurUser().observe(this@UserDetailBasicInfoSelfFragment, Observer {
            bindUser(it)
        })
    }

    /**
     * Opens settings from the white-icon button in the original title bar.
     */
    class SettingClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
            SettingActivity.start()
        }
    }

    /**
     * Does the same for the black-icon button in the alternate title bar, so both bars lead to
     * SettingActivity.
     */
    class SettingCopyClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
            SettingActivity.start()
        }
    }

    /**
     * Passes the current avatar url as "key_image_url" and starts the screen through the fragment
     * with code 1123, which matches the avatar branch in dispatchResult.
     */
    class AvatarChangeClickListener(private val user: UserLiteModel, private val fragment: UserDetailBasicInfoSelfFragment) : View.OnClickListener {

        override fun onClick(view: View?) {
            val intent = Intent(fragment.activity, UserTargetChangeActivity::class.java)
            intent.putExtra("key_image_url", user.avatar)
            fragment.startActivityForResult(intent, 1123)
        }
    }

    /**
     * Works like the avatar listener, but sends the background url and uses code 1122, the
     * background branch in dispatchResult.
     */
    class BackgroundChangeClickListener(private val user: UserLiteModel, private val fragment: UserDetailBasicInfoSelfFragment) : View.OnClickListener {
        override fun onClick(view: View?) {
            val intent = Intent(fragment.activity, UserBackGroundChangeActivity::class.java)
            intent.putExtra("key_image_url", user.background)
            fragment.startActivityForResult(intent, 1122)
        }

    }

    /**
     * Runs the base handling first; results that are not RESULT_OK are ignored. For example, code
     * 1123 with RESULT_OK sends {"avatar": uuid}, and only a response with ec 0 leads to
     * uploadUserInfo.
     */
    override fun dispatchResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.dispatchResult(requestCode, resultCode, intent)
        // 1122: background changed
        if (requestCode == 1122 && resultCode == Activity.RESULT_OK) {
            loadServer(IAccount::class.java).uploadUserInfo()
        }
        // 1123: avatar uploaded, save its uuid on the account
        if (requestCode == 1123 && resultCode == Activity.RESULT_OK) {
            // The update is a suspend call, so it runs in a coroutine in the view model's scope
            // instead of inside this callback.
            viewModel.viewModelScope.launch {
                val response = Http.instance.createService(AccountApi::class.java).updateUser(mapOf("avatar" to intent!!.getStringExtra("key_image_upload_uuid")))
                if (response.ec == 0) {
                    loadServer(IAccount::class.java).uploadUserInfo()
                }
            }
        }
    }

    /**
     * Left empty because all view setup happens in loadData, which uses requireView.
     */
    override fun initView(view: View) {
    }

    override fun loadData() {
        // Both back buttons start hidden and become visible only when the arguments hold
        // key_show_back_btn set to true; without arguments they stay gone.
        requireView().findViewById<ImageView>(R.id.black_btn).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.black_copy_btn).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.black_btn).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.black_copy_btn).setOnClickListener {
            activity?.finish()
        }
        // Widens the tap area of each small back icon by the dp_20 dimension.
        requireView().findViewById<ImageView>(R.id.black_btn).expandTouchArea(resources.getDimensionPixelOffset(com.yalantis.ucrop.R.dimen.dp_20))
        requireView().findViewById<ImageView>(R.id.black_copy_btn).expandTouchArea(resources.getDimensionPixelOffset(com.yalantis.ucrop.R.dimen.dp_20))
        arguments?.let {
            requireView().findViewById<ImageView>(R.id.black_btn).visibility = if (it.getBoolean("key_show_back_btn", false)) View.VISIBLE else View.GONE
            requireView().findViewById<ImageView>(R.id.black_copy_btn).visibility = if (it.getBoolean("key_show_back_btn", false)) View.VISIBLE else View.GONE
        }
        requireView().findViewById<ImageView>(R.id.black_btn).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.black_copy_btn).setOnClickListener {
            activity?.finish()
        }
        // The original bar gets the white settings icon and the alternate bar the black one.
        requireView().findViewById<ImageView>(R.id.user_setting_btn).setImageResource(R.drawable.profile_setting_white_icon)
        requireView().findViewById<ImageView>(R.id.user_setting_btn).expandTouchArea(resources.getDimensionPixelOffset(com.yalantis.ucrop.R.dimen.dp_5))
        requireView().findViewById<ImageView>(R.id.user_setting_copy_btn).setImageResource(R.drawable.profile_setting_black_icon)
        requireView().findViewById<ImageView>(R.id.user_setting_btn).setOnClickListener(SettingClickListener())
        requireView().findViewById<ImageView>(R.id.user_setting_copy_btn).setOnClickListener(SettingCopyClickListener())
        requireView().findViewById<ImageView>(R.id.user_setting_copy_btn).expandTouchArea(resources.getDimensionPixelOffset(com.yalantis.ucrop.R.dimen.dp_10))
        requireView().findViewById<ImageView>(R.id.user_setting_btn).expandTouchArea(ResourceUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_30))
        // The listener goes on the parent of the count text, so the whole follow block responds to
        // taps; this needs that parent to be a View.
        requireView().findViewById<TextView>(R.id.attention_num_reveal_tv).parent.let {
            (it as View).setOnClickListener {
                FollowListActivity.openWithCurrentUser(activity)
            }
        }
        requireView().findViewById<TextView>(R.id.fanstext).parent.let {
            (it as View).setOnClickListener {
                UserFansActivity.startFansPage(activity)
            }
        }
        // Null values are skipped here, so the header keeps its last bound user.
        loadServer(IAccount::class.java).fetchCurUser().observe(this@UserDetailBasicInfoSelfFragment, Observer {
            if (it != null) {
                bindUser(it)
            }
        })
        // The hidden bar's height is the status bar height plus dp_48; for example, a 72 px status
        // bar and 144 px for dp_48 give 216 px. MATCH_PARENT is passed as a float to setSize.
        requireView().findViewById<RelativeLayout>(R.id.hidden_title_container_rl).setSize(
                width = ViewGroup.LayoutParams.MATCH_PARENT.toFloat(),
                height = DensityUtils.getStatusBarHeight(activity).toFloat() +
                        resources.getDimensionPixelOffset(com.yalantis.ucrop.R.dimen.dp_48))

        // Moves the original title bar down by the status bar height so it sits below the status
        // bar.
        requireView().findViewById<RelativeLayout>(R.id.origin_title_container_rl).apply {
            setMarginTop(
                DensityUtils.getStatusBarHeight(this@UserDetailBasicInfoSelfFragment.activity)
            )
        }

        // Tapping the name opens UserEditActivity with true, and tapping the tag area opens it
        // with false; both do nothing once the fragment is detached.
        requireView().findViewById<TextView>(R.id.name_reveal_tv).setOnClickListener {
            activity?.let {
                UserEditActivity.start(it, true)
            }
        }
        requireView().findViewById<WowFlowLayout>(R.id.user_tag_container).setOnClickListener {
            activity?.let {
                UserEditActivity.start(it, false)
            }
        }
    }

}
