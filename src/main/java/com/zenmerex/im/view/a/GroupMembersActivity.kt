/*
 * Shows a group's member list in a fragment and lets the group owner add or remove members through
 * two toolbar buttons. The toolbar renderer creates both buttons, and onCreate wires them: add
 * opens a picker with request code 10010, remove opens an editor with 10011, and both pass along
 * the launching extras. onActivityResult sends the chosen ids to the invite or kick API. On
 * success it reloads the group info and reports the change through IMGroupChange. The reload
 * refreshes the fragment, fetches the group and passes its member count to updateMemberCount,
 * which sets the title and the remove button's state.
 */
package com.zenmerex.im.view.a

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.StatusBarUtils
import app.util.getDimensionPixelSize
import app.toolbar.CustomToolbar
import app.toolbar.BaseToolbar
import app.network.Http
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.zenmerex.im.view.fragment.GroupMembersFragment
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import kotlinx.coroutines.launch

class GroupMembersActivity : com.zenmerex.base.BaseToolbarActivity(){
    /**
     * Found in the layout during onCreate; it stays null when the layout has no fragment under
     * user_list_fg.
     */
    var membersFragment: GroupMembersFragment? = null
    private var isOwner = false
    /**
     * Both buttons are created by the toolbar renderer in getToolbarConfig and stay null until it
     * runs.
     */
    var addButton: Button? = null
    var removeButton: Button? = null
    fun loadGroupData(){
        // This runs in the activity scope. It asks the fragment to refresh, then fetches group
        // info by the remote_id extra. Only when ec is 0 is member_num passed on; a nonzero ec
        // leaves the title and buttons as they were.
        getScope().launch {
            membersFragment?.refreshIfReady()
            val api = Http.instance.createService(IMApi::class.java)

            val result = api.getGroupInfo(intent.getStringExtra("remote_id"))

            if (result.ec == 0) {
                updateMemberCount(result.data?.group?.member_num)
            }

        }
    }
    /**
     * The parameter carries a member count, or null when the response lacks it. Remove stays
     * enabled for any value but 2: a count of 5 or null keeps it clickable, while 2 greys it out
     * with the disabled icon. The count, even null, is shown in parentheses in the toolbar title.
     */
    private fun updateMemberCount(action: (Int)?) {
        if (action == null || action != 2) {
            removeButton?.isClickable = true
            removeButton?.setBackgroundResource(R.mipmap.icon_group_remove)
        } else {
            removeButton?.isClickable = false
            removeButton?.setBackgroundResource(R.mipmap.icon_group_remove_un_enable)
        }
        val textView = findViewById<TextView>(com.zenmerex.base.R.id.toolbar_title_tv)

        textView.text = "成员列表($action)"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Read once and shared by both branches below as the group id for the API call and the
        // change event.
        val remoteID = intent.getStringExtra("remote_id")

        if (requestCode == 10010 && resultCode == Activity.RESULT_OK) {
            // A null array becomes an empty string for the invite request and an empty list in the
            // change event.
            val removeIds = data?.getStringArrayExtra("selected_ids")

            getScope().launch {
                val result = Http.instance.createService(IMApi::class.java)
                    .inviteGroupMembers(remoteID, removeIds?.joinToString(separator = ",") ?: "")

                if (result.ec == 0) {
                    // The count and list are refreshed first, then the IMGroupChange service is
                    // told which ids were added to this group.
                    loadGroupData()
                    val update = loadServer(IMGroupChange::class.java)
                    update.infoChanged(
                        IMGroupChange.Action.ADD, IMGroupChange.Element.GROUP_MEMBER,
                        MGCEntity(
                            groupId = remoteID,
                            changeMember = removeIds?.toList() ?: arrayListOf()
                        )
                    )
                }
            }

        }

        if (requestCode == 10011 && resultCode == Activity.RESULT_OK) {
            val removeIds = data?.getStringArrayExtra("selected_ids")
            getScope().launch {

                // Unlike the invite branch, a missing result array stops here before any request
                // is made.
                removeIds ?: return@launch

                val result = Http.instance.createService(IMApi::class.java)
                    .kickGroupMembers(remoteID, removeIds.joinToString(separator = ","))

                if (result.ec == 0) {
                    loadGroupData()
                    val update = loadServer(IMGroupChange::class.java)
                    update.infoChanged(
                        IMGroupChange.Action.DELETE, IMGroupChange.Element.GROUP_MEMBER,
                        MGCEntity(
                            groupId = remoteID,
                            changeMember = removeIds.toList()
                        )
                    )
                }
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The initial title uses the count passed in, or 0 when it is absent; updateMemberCount at
        // the end of onCreate sets the toolbar title view from the same count.
        title = "成员列表(${intent.getIntExtra("group_member_count", 0)})"
        setContentView(R.layout.im_layout_group_members)
        intent.extras!!.putBoolean("is_show_select_tyle", false)
        // Only the owner keeps the add and remove buttons; the check below hides them otherwise.
        isOwner = intent.extras!!.getBoolean("is_owner", false)
        membersFragment =
            supportFragmentManager.findFragmentById(R.id.user_list_fg) as GroupMembersFragment?
        membersFragment?.arguments = intent.extras?.apply { putBoolean("is_show_select_tyle", false) }

        // If the renderer has not created the button yet, the ?. call skips wiring this listener.
        addButton?.setOnClickListener {
            getScope().launch {
                val intent = Intent(this@GroupMembersActivity, SelectChatUsersActivity::class.java)
                intent.putExtras(this@GroupMembersActivity.intent.extras!!)

               val result = Http.instance.createService(com.zenmerex.im.model.IMApi::class.java)
                   .getGroupMemberIds(getIntent().getStringExtra("remote_id"))

                // The group's current member ids go to the picker as selected_ids; a missing list
                // yields an empty array.
                val ids = result.data?.lists?.toTypedArray() ?: arrayOf()
                intent.putExtra("selected_ids", ids)
                // The picker starts only after the member id request returns, and its result comes
                // back through onActivityResult with code 10010.
                this@GroupMembersActivity.startActivityForResult(intent, 10010)
            }

        }
        removeButton?.setOnClickListener {
            val intent = Intent(this@GroupMembersActivity, GroupMemberEditActivity::class.java)
            intent.putExtras(this@GroupMembersActivity.intent.extras!!)

            startActivityForResult(intent, 10011)
        }
        if (!isOwner) {
            addButton?.visibility = View.GONE
            removeButton?.visibility = View.GONE
        }
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        // This applies the initial count. For example, 0 when group_member_count is missing, which
        // leaves remove clickable.
        updateMemberCount(intent.extras!!.getInt("group_member_count",0))
    }

    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply {
            (this as CustomToolbar).renderer = {
                addButton = Button(this@GroupMembersActivity).apply {
                    text = ""
                    setBackgroundResource(R.mipmap.icon_group_add)
                }
                it.addView(addButton, RelativeLayout.LayoutParams(
                    R.dimen.dp_20.getDimensionPixelSize(),
                    R.dimen.dp_20.getDimensionPixelSize()
                ).apply {

                    // Both 20dp square buttons are right-aligned and vertically centred. The 56dp
                    // right margin places add to the left of remove, which has a 16dp margin.
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    rightMargin = R.dimen.dp_56.getDimensionPixelSize()
                })
                removeButton = Button(this@GroupMembersActivity).apply {
                    text = ""
                    setBackgroundResource(R.mipmap.icon_group_remove)
                }
                it.addView(removeButton, RelativeLayout.LayoutParams(
                    R.dimen.dp_20.getDimensionPixelSize(),
                    R.dimen.dp_20.getDimensionPixelSize()
                ).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    rightMargin = R.dimen.dp_16.getDimensionPixelSize()
                })
            }
        }
    }
}
