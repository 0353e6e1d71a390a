/*
 * Shows a group's public details to someone outside it and lets them join. loadData reads the
 * group id from the arguments and starts a coroutine in viewModel's scope. fillContentView fetches
 * the group, hands it to groupChat(groupInfo), and reads every displayed field back through
 * groupChat(). It then fetches the member list for admin avatars, and only after both requests
 * attaches the join listener. JoinGroupClickListener picks the join path from join_type.
 */
package com.zenmerex.im.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import com.google.gson.Gson
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.zenmerex.im.view.a.GroupJoinQuestionActivity
import com.zenmerex.im.view.a.GroupJoinVerityActivity
import com.zenmerex.router.im.Group
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.loadServer
import app.util.ResourceUtils.getDimensionPixelSize as dimen
import app.navigation.viewModelScope
import app.util.launchActivity as startActivity
import app.toast.toast
import app.image2.ImageLoader
import app.network.Http as ServiceRegistry
import com.zenmerex.im.groupChat
import com.zenmerex.im.startGroupActivity
import com.zenmerex.im.databinding.FragmentGroupChatInfoVisitorBinding
import kotlinx.coroutines.launch
import unnamed.setRoundedCorners as setCornerRadius
import java.text.SimpleDateFormat
import java.util.Date

class GroupChatInfoVisitorFragment : BaseTabOptionSimpleFragment() {

  /**
   * Stays null until initView binds; every use is null-safe, so view updates before binding do
   * nothing.
   */
  private var binding: FragmentGroupChatInfoVisitorBinding? = null


  override fun getLayoutId(): Int {
    return R.layout.fragment_group_info_visitor
  }

  override fun initView(view: View?) {
    binding = view?.run { DataBindingUtil.bind(view) }
  }

  override fun loadData() {
    viewModel.viewModelScope.launch {
      // A missing argument leaves groupId null, and it is passed on unchanged to fetchGroupInfo.
      val groupId = arguments?.getString("key_group_id")
      fillContentView {
        val response = ServiceRegistry.create(IMApi::class.java).fetchGroupInfo(groupId)
        return@fillContentView response.data?.group
      }
    }
  }

  private suspend fun fillContentView(fetch: suspend () -> Group?) {
    // A null group returns at once, so no fields are filled and the join button gets no listener.
    val groupInfo = fetch()?:return
    groupChat(groupInfo)
    binding?.avatar.setCornerRadius(dimen(R.dimen.dp_35))
    binding?.avatar?.apply { ImageLoader.with(this@GroupChatInfoVisitorFragment).load(groupChat()?.avatar_url).into(this) }
    binding?.title?.text = groupChat()?.title
    binding?.description?.apply { visibility = if (groupChat()?.description.isNullOrEmpty()) View.GONE else View.VISIBLE }
    binding?.description?.text = groupChat()?.description
    // The cover is only requested when cover_url has text; an empty or null url skips the load.
    if (groupChat()?.cover_url.isNullOrEmpty().not()) {
      binding?.cover?.apply { ImageLoader.with(this@GroupChatInfoVisitorFragment).load(groupChat()?.cover_url).into(this) }
    }
    binding?.groupId?.text = groupChat()?.group_id
    val sdf = SimpleDateFormat("yyyy.MM.dd")
    // create_time is in seconds
    val createTime = groupChat()?.create_time!! * 1000L
    binding?.createdAt?.text = "创建于${sdf.format(Date(createTime))}"
    // A member_num of 12 shows as "12人".
    binding?.memberNum?.apply { text = groupChat()?.member_num.toString() + "人" }
    val response = ServiceRegistry.create(IMApi::class.java).fetchMemberList(groupChat()?.group_id)
    // A non-zero ec skips the admin avatars; the join listener is still set.
    if (response.ec == 0) {
      // Admins are appended to adminLayout in list order, one avatar each.
      response.data?.admins?.forEach { addAvatarView(binding?.adminLayout, it.avatar_thumb, it.uid) }
    }
    binding?.joinButton?.setOnClickListener(JoinGroupClickListener())
  }

  /**
   * Builds a 40dp square, centre-cropped avatar with rounded corners and an 11dp right margin; a
   * tap opens that user's page by uid. A null layout leaves the view unattached, though the image
   * load still runs.
   */
  private fun addAvatarView(layout: LinearLayout?,avatarUrl: String?,uid: String) {
    val imageView = ImageView(activity)
    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
    imageView.setCornerRadius(dimen(R.dimen.dp_20))
    imageView.setOnClickListener(SkipUserClickListener(uid))
    val lp = LinearLayout.LayoutParams(dimen(R.dimen.dp_40),dimen(R.dimen.dp_40))
    lp.rightMargin = dimen(R.dimen.dp_11)
    layout?.addView(imageView,lp)
    ImageLoader.with(imageView).load(avatarUrl).into(imageView)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  private inner class SkipUserClickListener(private val uid: String):View.OnClickListener{

    override fun onClick(v: View?) {
      loadServer(IUserInfo::class.java).skipPage(uid)
    }
  }

  private inner class JoinGroupClickListener : View.OnClickListener {

    // join_type: 0 joins at once, 1 goes through verification, 2 through the join questions
    override fun onClick(v: View?) {
      // Only join_type 0 calls the API directly; a value outside 0, 1 and 2 makes a tap do
      // nothing.
      if (groupChat()?.join_type == 0) {
        viewModel.viewModelScope.launch {
          val response = ServiceRegistry.create(IMApi::class.java).joinGroup(groupChat()?.group_id)
          if (response.ec == 0) {
            toast("加入成功！")
            // The change notice carries the group id, or an empty string if it is null, with the
            // full group attached as groupDetail.
            loadServer(IMGroupChange::class.java).infoChanged(IMGroupChange.Action.ADD, IMGroupChange.Element.GROUP, MGCEntity(groupChat()?.group_id
              ?: "").also { it.groupDetail = groupChat() })
            // The screen finishes only when the join succeeded.
            activity?.finish()
          } else {
            toast("加入失败")
          }
        }
      }
      if (groupChat()?.join_type == 1) {
        startGroupActivity(GroupJoinVerityActivity::class.java)
      }
      if (groupChat()?.join_type == 2) {
        val bundle = Bundle()
        // The question screen receives the whole group as JSON under "key_group_info".
        bundle.putString("key_group_info", Gson().toJson(groupChat()))
        startActivity(GroupJoinQuestionActivity::class.java, bundle) {
          // Runs after a join through the questions and sends the same group-added notice before
          // finishing.
          it.joinCallback = {
            loadServer(IMGroupChange::class.java).infoChanged(IMGroupChange.Action.ADD, IMGroupChange.Element.GROUP, MGCEntity(groupChat()?.group_id
              ?: "").also { entity -> entity.groupDetail = groupChat() })
            activity?.finish()
          }
        }
      }
    }
  }
}
