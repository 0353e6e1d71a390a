/*
 * Shows the profile of the user given by the remote_id argument on a single-chat settings screen.
 * It offers a button to start a group from this chat and a mute toggle. The view comes from data
 * binding in onCreateView. onViewCreated then fetches the profile in the view-model scope, binds
 * it and registers the fragment as an IMGroupChange listener. Any later ADD of a GROUP reported to
 * that listener closes the hosting activity.
 */
package com.zenmerex.im.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.databinding.layout.SingleChatBindingBase
import app.image2.ImageLoader
import app.network.Http
import app.navigation.viewModelScope
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.account.model.AccountApi
import com.zenmerex.im.R
import com.zenmerex.im.view.a.CreateGroupActivity
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.safeRegisteServer
import kotlinx.coroutines.launch

class SingleChatDetailFragment : BaseTabOptionSimpleFragment(),
        IMGroupChange {

    /**
     * Null until onCreateView inflates the layout; bindProfile does nothing while it is null.
     */
    var binding: SingleChatBindingBase? = null

    private fun bindProfile(data: UserLiteModel.Result) {
        val binding = binding ?: return
        ImageLoader.with(this).load(data.profile.avatar_thumb)
            .centerCrop()
            .into(binding.chatAvatar)
        binding.otherUserName.text = data.profile.name
        //聊天设置
        binding.chatAvatar2.setOnClickListener {
            //创建群聊,准备选择邀请好友
            CreateGroupActivity.start(this,  arrayOf(data.profile.uid))
        }

        // The image mirrors the fetched muted flag. MuteClickListener receives the same data
        // object and keeps image and flag in step on each successful toggle.
        binding.disturbTriggerButton.setBackgroundResource(
            if (data.profile.muted) R.mipmap.jcon_disturb_open else R.mipmap.jcon_disturb_closed
        )
        binding.disturbTriggerButton.setOnClickListener(
            MuteClickListener(
                this,
                data
            )
        )
    }

    override fun infoChanged(
        action: IMGroupChange.Action,
        options: IMGroupChange.Element,
        entity: MGCEntity
    ) {
        // Only the ADD and GROUP pair reacts; every other action or element is ignored.
        if (action == IMGroupChange.Action.ADD
            && options == IMGroupChange.Element.GROUP
        ) {
            activity?.finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.im_singlechat_detail
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return binding?.root
    }

    override fun initView(view: View) {

    }

    override fun loadData() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a remote_id argument nothing is fetched and the fragment never registers for
        // group changes.
        arguments?.getString("remote_id")
            ?.let { uid ->
                viewModel.viewModelScope.launch {
                    // The profile is bound only when ec is 0 and data is non-null. Registration
                    // follows either way, unless fetchUserInfo throws, which skips it.
                    val service =
                        Http.instance.createService(AccountApi::class.java)
                    //获取用户信息,并加载
                    val result = service.fetchUserInfo(uid)
                    if (result.ec == 0) {
                        result.data?.let {
                            bindProfile(it)
                        }
                    }
                    //注册群聊变更监听
                    safeRegisteServer(
                        IMGroupChange::class.java,
                        this@SingleChatDetailFragment
                    )
                }
            }

    }
}
