/*
 * Shows a group's owners/admins and ordinary members in one sectioned list, and lets the current
 * user remove members, toggle admin status and toggle mute. loadData fetches the first page,
 * rebuilds the list from the in-memory admins and members lists, and registers one click binder
 * per action button on member rows. Paging state is held in memberData for the full list and in
 * searchData for a keyword search; the search box decides which of the two a load-more request
 * continues. Each action calls the group API first and changes local state and rows only when the
 * response code is 0.
 */
package com.zenmerex.im.view.fragment

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.im.GroupMember
import com.zenmerex.ui.LoadMoreRecyclerView
import app.util.ResourceUtils as DimenHelper
import app.util.AppUtils
import app.network.Http as ServiceRegistry
import k.t.g.DividerItem
import k.t.g.LoadingItem
import com.zenmerex.im.GroupChatUtils
import com.zenmerex.im.databinding.FragmentGroupMemberManageBinding
import k.t.l.f.b.GroupMember2ItemController
import k.t.n.c.a.TitleItem
import app.recycler.BaseItem as ListItem
import app.recycler.ItemAdapter as ModelAdapter
import app.recycler.binder.CementBinder as ItemClickBinder
import app.ui.popup.ItemBinder
import kotlinx.android.synthetic.main.fragment_group_member_manage.*
import kotlinx.coroutines.launch
import app.util.ViewUtils

// Member roles: 2 = owner, 3 = admin, 1 = member. Mute: 0 = not muted, 1 = muted.
class GroupMemberManageFragment : BaseTabOptionSimpleFragment(){
    /**
     * Set in initView; stays null when initView received no view, so uses of it go through safe
     * calls.
     */
    var binding: FragmentGroupMemberManageBinding? = null
    /**
     * Paging state of the current keyword search; reset to null on every text change so the next
     * search starts without an offset.
     */
    var searchData : IMApi.MemberListData? = null
    /**
     * Incremented on every text change; a search response is applied only if this value has not
     * changed since its request started.
     */
    private var searchGeneration = 0
    /**
     * Paging state and total count of the full member list; null until the first successful fetch,
     * which is also how fetchRemoteData detects the first page.
     */
    var memberData :IMApi.MemberListData? = null
    /**
     * In-memory member lists used to rebuild the sectioned list with populateList, for example
     * after the search box is cleared.
     */
    val members = mutableListOf<GroupMember>()
    val admins =  mutableListOf<GroupMember>()
    val adapter = ModelAdapter()
    val loadingItem = LoadingItem()

    override fun getLayoutId() = R.layout.fragment_group_member_manage

    override fun initView(view: View?) {
        binding = if (view != null) DataBindingUtil.bind<FragmentGroupMemberManageBinding>(view) else null
    }

    override fun loadData() {
        // Runs in one coroutine so that fetchRemoteData finishes before populateList reads admins
        // and members.
        AppUtils.getScope(viewModel).launch {
            member_container.adapter = adapter
            member_container.layoutManager =  LinearLayoutManager(activity, RecyclerView
                    .VERTICAL, false)
            member_container.setOnLoadMoreListener(SimpleLoadMoreListener())
            member_search.addTextChangedListener(SimpleTextWatcher())


            // The rows fetchRemoteData appends here are discarded by populateList, which clears
            // the adapter and rebuilds both sections.
            fetchRemoteData()
            populateList()
            removeMemberEvent()
            setupManagerEvent()
            setupMuteEvent()
        }
    }


    inner class SimpleLoadMoreListener : LoadMoreRecyclerView.LoadMoreListener {
        override fun onLoadMore() {
            AppUtils.getScope(viewModel).launch {
                adapter.addModel(loadingItem)
                // A non-empty search box means the list shows search results, so the next page
                // comes from the search paging state instead of memberData.
                if (hasSearchText()) {
                    val key = member_search.text.toString()
                    searchRemoteData(key)
                }else {
                    fetchRemoteData()
                }
                // The loading row is removed and the load marked finished whether or not the
                // request succeeded.
                adapter.removeModel(loadingItem)
                binding?.memberContainer?.setLoadFinished()
            }
        }

        override fun onReachedBottom() {

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun removeMemberEvent(){
        // Binds the remove button of each member row; the row is removed only after the user
        // confirms and the server returns code 0.
        adapter?.addBinder(object : ItemClickBinder<GroupMember2ItemController.ViewHolder>(GroupMember2ItemController.ViewHolder::class.java) {
            override fun onBind(viewHolder: GroupMember2ItemController.ViewHolder): View? {
                return viewHolder.binding?.btnRemove
            }

            override fun onClick(view: View, viewHolder: GroupMember2ItemController.ViewHolder, position: Int, rawModel: ListItem<*>) {
                val builder = MaterialAlertDialogBuilder(activity!!, com.zenmerex.account.R.style
                        .MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                        .setMessage("确定要删除该成员吗？")
                        .setPositiveButton("确定") { dialog, which ->
                            AppUtils.getScope(viewModel).launch {
                                val model = rawModel as GroupMember2ItemController
                                val member = model.member
                                val group = GroupChatUtils.getGroup(this@GroupMemberManageFragment)

                                val rsp = ServiceRegistry.getApi(IMApi::class.java)
                                        .removeMember(group?.group_id ?: "", member.uid)

                                val ec = rsp.ec
                                if (ec != 0) {
                                    return@launch
                                }

                                // Finds the row by comparing its member with the removed one, then
                                // drops the member from both in-memory lists.
                                val item = adapter.models
                                            .filterIsInstance<GroupMember2ItemController>()
                                            .firstOrNull { it.member == member }

                                // update ui
                                adapter.removeModel(item)
                                admins.remove(member)
                                members.remove(member)

                                // Lowers the total so the member title recomputes as total minus
                                // admins, e.g. total 50 falling to 49 with 3 admins gives 46.
                                memberData?.apply {
                                    total -= 1
                                }
                                // update total members
                                adapter.models.filterIsInstance<TitleItem>()
                                    .forEachIndexed { i, item ->
                                        if (i == 0) {
                                            item.setTitle("群主/管理员（${admins.size}）")
                                        }
                                        if (i == 1) {
                                            item.setTitle("群成员（${(memberData?.total ?: 0) - admins.size}）")
                                        }
                                        adapter.notifyModelChanged(item)
                                    }
                            }
                        }
                        .setNegativeButton("取消") { dialog, which ->
                            dialog?.dismiss()
                        }
                builder.show()
            }
        })
    }

    private fun setupManagerEvent() {
        adapter?.addBinder(object : ItemClickBinder<GroupMember2ItemController.ViewHolder>(GroupMember2ItemController.ViewHolder::class.java) {
            override fun onBind(viewHolder: GroupMember2ItemController.ViewHolder): View? {
                return viewHolder.binding?.btnManager
            }

            // Toggles admin status: a member with role 3 is sent 0 (revoke), any other role is
            // sent 1 (grant).
            override fun onClick(view: View, viewHolder: GroupMember2ItemController.ViewHolder, position: Int, rawModel: ListItem<*>) {
                AppUtils.getScope(viewModel).launch {
                    val model = rawModel as GroupMember2ItemController
                    val member = model.member

                    val group = GroupChatUtils.getGroup(this@GroupMemberManageFragment)

                    val rsp = ServiceRegistry.getApi(IMApi::class.java)
                            .setAdmin(group?.group_id!!,
                                    member.uid,
                                    if (member.role == 3) 0 else 1
                            )

                    val ec = rsp.ec
                    if (ec != 0) {
                        return@launch
                    }

                    // update list in the memory
                    member.role =
                            if (member.role == 3) 1 else 3

                    // Moves the member between the two in-memory lists; the old entry is looked up
                    // by uid, so a second object for the same uid is also removed.
                    if (member.role == 3) {
                        admins.add(member)
                        members.firstOrNull { it.uid == member.uid }
                            ?.apply {
                                members.remove(this)
                            }
                    } else {
                        members.add(member)
                        admins.firstOrNull{ it.uid == member.uid }
                            ?.apply {
                                admins.remove(this)
                            }
                    }
                    // Search results have no sections, so only the row is redrawn and titles and
                    // positions are left unchanged.
                    if (hasSearchText()) {
                        adapter.notifyModelChanged(rawModel)
                        return@launch
                    }

                    adapter.models.filterIsInstance<TitleItem>()
                        .forEachIndexed { i,item ->
                            if (i == 0) {
                                item.setTitle("群主/管理员（${admins.size}）")
                            }
                            if (i == 1) {
                                item.setTitle("群成员（${(memberData?.total ?: 0) - admins.size}）")
                            }
                            adapter.notifyModelChanged(item)
                        }
                    // ui refresh
                    adapter.removeModel(rawModel)
                    // A new admin is inserted just before the first DividerItem, which puts it at
                    // the end of the admin section.
                    if (member.role == 3) {
                        // move to the end of the admin section, before the divider
                        val index = adapter.models.indexOfFirst { it is DividerItem }
                        adapter.insertModel(index, rawModel)
                    } else {
                        // move to the start of the member section, after the last title
                        val last = adapter.models.indexOfLast { it is TitleItem }
                        if (last >= adapter.itemCount - 1) {
                            adapter.addModel(rawModel)
                        } else {
                            adapter.insertModel(last + 1, rawModel)
                        }
                    }
                }
            }
        })
    }

    private fun setupMuteEvent() {
        adapter?.addBinder(object : ItemClickBinder<GroupMember2ItemController.ViewHolder>(GroupMember2ItemController.ViewHolder::class.java) {
            override fun onBind(viewHolder: GroupMember2ItemController.ViewHolder): View? {
                return viewHolder.binding?.btnMute
            }

            override fun onClick(view: View, viewHolder: GroupMember2ItemController.ViewHolder, position: Int, rawModel: ListItem<*>) {

                AppUtils.getScope(viewModel).launch {
                    val model = rawModel as GroupMember2ItemController
                    // Flips the mute flag: 0 becomes 1 and 1 becomes 0; the local value and the
                    // row change only when the call returns code 0.
                    val muteFlag = if (model.member.mute == 0) 1 else 0
                    val rsp = ServiceRegistry.getApi(IMApi::class.java)
                            .setMute(GroupChatUtils.getGroup(this@GroupMemberManageFragment)?.group_id
                                    ?: "", model.member.uid, muteFlag)

                    if (rsp.ec == 0) {
                        model.member.mute = muteFlag
                        // Redrawing the row lets MemberItemBinder recompute the mute label from
                        // the updated field.
                        adapter.notifyModelChanged(rawModel)
                    }
                }
            }
        })
    }


    /**
     * Also decides whether load-more and the admin toggle treat the list as search results.
     */
    fun hasSearchText() : Boolean {
        return !member_search.text.isNullOrEmpty()
    }
    /**
     * Each member row gets a MemberItemBinder that reads the member's current role and mute
     * fields, so a redrawn row reflects in-place changes.
     */
    fun createMemberItem(member: GroupMember): ListItem<*> {
        return GroupMember2ItemController(member, childFragmentManager).apply {
            postCallback = MemberItemBinder(this,this@GroupMemberManageFragment, member)
        }
    }

    fun createTitleItem(title: String): ListItem<*> {
        return TitleItem(title).apply {
            postCallback = TitleItemBinder()
        }
    }

    fun createDividerItem(): ListItem<*> {
        return DividerItem(DimenHelper.getDimen(this,
                R.dimen.dp_20)).apply {
            postCallback = DividerItemBinder()
        }
    }

    /**
     * Fetches the next page of the full list; with memberData present, its next_offset and
     * last_score continue the paging. On a non-zero code nothing changes.
     */
    suspend fun fetchRemoteData() {
        val group = GroupChatUtils.getGroup(this)
        val gid = group?.group_id
        val params = mutableMapOf<String,String>()
        // offset
        if (memberData != null) {
            params["offset"] = "${memberData?.next_offset}"
            params["last_score"] = "${memberData?.last_score}"
        }

        val rsp = ServiceRegistry.getApi(IMApi::class.java)
                .getMemberList(gid, params)

        val ec = rsp.ec
        if (ec != 0) {
            return
        }
        // Admins are taken only from the first page's response, so later pages never add them
        // again.
        if (memberData == null) {
            admins.addAll(rsp.data?.admins ?: emptyList())
        }
        memberData = rsp.data
        // Each page's members are appended to both the in-memory list and the adapter.
        members.addAll(rsp.data?.lists ?: emptyList())

        memberData?.lists?.forEach {
            adapter.addModel(createMemberItem(it))
        }
        // update has next
        adapter.setPlaceholderVisible(memberData?.has_next ?: false)
    }

    /**
     * Rebuilds the list in this order: admin title, admin rows, divider, member title, member
     * rows. The member count is the total minus the admins, e.g. total 40 with 2 admins gives 38.
     */
    private fun populateList() {
        adapter.removeAllModels()
        adapter.addModel(createTitleItem("群主/管理员（${admins.size}）"))
        admins.map(::createMemberItem)
                .forEach(adapter::addModel)

        adapter.addModel(createDividerItem())

        adapter.addModel(createTitleItem("群成员（${(memberData?.total ?: 0) - admins.size}）"))
        members.map(::createMemberItem)
                .forEach(adapter::addModel)
    }

    /**
     * Styles section titles: 18dp text, 30dp height, 16dp start margin, dark gray text and no font
     * padding.
     */
    class TitleItemBinder : ItemBinder<TitleItem.ViewHolder> {
        override fun bind(holder: TitleItem.ViewHolder) {
            holder.tvMemeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DimenHelper.getDimen(this,
                            R.dimen.dp_18)
                            .toFloat())
            ViewUtils.setTopOffset(holder.tvMemeTitle, -2f)
            ViewUtils.setHeight(holder.tvMemeTitle,
                    DimenHelper.getDimen(this,
                        R.dimen.dp_30))
            ViewUtils.setStartMargin(holder.tvMemeTitle,
                    DimenHelper.getDimen(this,
                    R.dimen.dp_16))
            holder.tvMemeTitle.setTextColor(Color.parseColor("#333333"))
            holder.tvMemeTitle.setIncludeFontPadding(false)
        }
    }

    /**
     * Sets the row's labels from the target member and shows the operations area according to the
     * current user's role in the group.
     */
    class MemberItemBinder(private val item: GroupMember2ItemController,
                           private val fragment: GroupMemberManageFragment,
                           private val member: GroupMember) : ItemBinder<GroupMember2ItemController.ViewHolder> {

        override fun bind(holder: GroupMember2ItemController.ViewHolder) {
            // Role 1 gets the "set as admin" label; any other role gets "cancel admin".
            val role = if (member.role == 1) "设为管理员" else "取消管理员"
            val mute = if (member.mute == 0) "禁言" else "取消禁言"
            val currentRole =  GroupChatUtils.getGroup(fragment)?.role
            when {
                // An owner (2) sees operations on every row except the owner's own; an admin (3)
                // sees them only on plain members (1); anyone else sees none.
                currentRole == 2 -> {
                    // group owner, can manage everyone except the owner
                     holder.binding?.tvOperate?.isVisible = member.role != 2
                }
                currentRole == 3 -> {
                    holder.binding?.tvOperate?.isVisible = member.role == 1
                }
                else -> {
                    holder.binding?.tvOperate?.isVisible = false
                }
            }
            item.bindOperations(role, mute, holder)
        }
    }


    inner class SimpleTextWatcher : TextWatcher {
        /**
         * Every change invalidates the previous search by clearing searchData and bumping
         * searchGeneration, so a reply to an older keyword is dropped.
         */
        override fun afterTextChanged(s: Editable?) {
            searchData = null
            searchGeneration++
            if (s !=null && s.isNotEmpty()) {
                AppUtils.getScope(viewModel).launch {
                    // Clears the list before the first search page arrives; later pages are
                    // appended by load-more.
                    adapter.removeAllModels()
                    searchRemoteData(s.toString())
                }
            } else {
                // update has next
                adapter.setPlaceholderVisible(memberData?.has_next ?: false)
                // An empty box restores the sectioned list from the in-memory lists and
                // memberData's paging flag without a new request.
                populateList()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Captures the generation before the request; if the user typed again while it ran, the result
     * is discarded and searchData keeps its reset value.
     */
    suspend fun searchRemoteData(key: String) {
        val group = GroupChatUtils.getGroup(this@GroupMemberManageFragment)
        val gid = group?.group_id
        val generation = searchGeneration
        // The keyword is always sent, while offset and last_score are added only for pages after
        // the first.
        val params = mutableMapOf("keyword" to key)
        // offset
        if (searchData != null) {
            params["offset"] = "${searchData?.next_offset}"
            params["last_score"] = "${searchData?.last_score}"
        }

        val rsp = ServiceRegistry.getApi(IMApi::class.java)
                .getMemberList(gid, params)

        val ec = rsp.ec
        if (ec != 0 || generation != searchGeneration) {
            return
        }
        searchData = rsp.data
        searchData?.lists?.forEach {
            adapter.addModel(createMemberItem(it))
        }
        // update has next
        adapter.setPlaceholderVisible(searchData?.has_next ?: false)
    }

    /**
     * Gives the divider between the sections a light gray background and a 30dp height.
     */
    class DividerItemBinder : ItemBinder<DividerItem.ViewHolder> {
        override fun bind(holder: DividerItem.ViewHolder) {
            holder.itemView.setBackgroundColor(Color.parseColor("#F2F2F2"))
            ViewUtils.setHeight(holder.itemView,
                    DimenHelper.getDimen(this,
                        R.dimen.dp_30))
        }
    }
}
