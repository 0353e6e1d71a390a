/*
 * Lists the current group's announcements in a CommonListFragment and lets members delete one with
 * a long press. onCreate builds the fragment, and its loader fetches announcements from IMApi and
 * turns each into an item whose bind hook adds the delete dialog. A successful delete removes that
 * item, clears the cached group announcement if it is the same one, and sends an IMGroupChange
 * DELETE event. The activity is itself registered as an IMGroupChange listener from onCreate to
 * onDestroy, so any announcement change reloads the list. A toolbar button opens the edit screen
 * and is hidden for role 1.
 */
package com.zenmerex.im.view.a

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zenmerex.account.R as AccountR
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.base.CommonListFragment
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.IMGroupChange.Action
import com.zenmerex.router.im.IMGroupChange.Element
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.zenmerex.router.removeServer
import app.list.ListState as ListLoadParams
import app.list.ControllerListLoader as ListLoader
import app.toolbar.CustomToolbar as DefaultToolbarConfig
import app.toolbar.BaseToolbar as ToolbarConfig
import com.zenmerex.im.GroupChatUtils
import common.core.chat.view.item.AnnouncementListItem
import app.network.Http as ServiceRegistry
import app.ui.popup.ItemBinder
import app.recycler.BaseItem as ListItem
import app.util.ResourceUtils as DimenHelper
import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils as StatusBarHelper
import kotlinx.coroutines.launch

class GroupAnnouncementListActivity : BaseToolbarActivity(), IMGroupChange {

    /**
     * Assigned in createListsFragment and read with safe calls by the delete callback and
     * infoChanged, which do nothing while it is null.
     */
    var listFragment: CommonListFragment? = null

    /**
     * Created inside the toolbar renderer in getToolbarConfig, so it stays null until that
     * renderer has run; onCreate wires its click and visibility only if it already exists.
     */
    var button: Button? = null

    /**
     * groupId is captured here so the delete request inside the dialog can use it later.
     */
    private fun buildAnnouncementItem(
        announcement: IMApi.Announcement,
        groupId: String
    ): ListItem<*> {
        return AnnouncementListItem(supportFragmentManager, announcement)
            .apply {
                setPreCallback(object : ItemBinder<AnnouncementListItem.Holder> {
                    // Runs on every bind; the early return for role 1 leaves the holder with no
                    // long-press listener, while null group info still allows deletion.
                    override fun bind(holder: AnnouncementListItem.Holder) {
                        val group = GroupChatUtils.getGroupInfo(this@GroupAnnouncementListActivity)
                        // Role 1 cannot delete announcements
                        if (group != null) {
                            if (group.role == 1) {
                                return
                            }
                        }
                        // Returning true consumes the long press after the confirmation dialog is
                        // shown.
                        holder.itemView.setOnLongClickListener {
                            MaterialAlertDialogBuilder(
                                this@GroupAnnouncementListActivity,
                                AccountR.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog
                            ).setMessage("确定要删除这条公告吗？")
                                .setPositiveButton("确定") { _, _ ->
                                    this@GroupAnnouncementListActivity.getScope().launch {
                                        // Runs in the activity's coroutine scope only after the
                                        // user confirms; any ec other than 0 leaves the list and
                                        // cached group unchanged.
                                        val ret = ServiceRegistry.createService(IMApi::class.java)
                                            .deleteAnnouncement(
                                                groupId,
                                                announcement.announcement_id.toString()
                                            )
                                        if (ret.ec == 0) {
                                            // this@apply is the AnnouncementListItem itself, so
                                            // exactly the long-pressed row is removed without
                                            // reloading.
                                            listFragment?.getAdapter()?.removeItem(this@apply)
                                            val group1 =
                                                GroupChatUtils.getGroupInfo(this@GroupAnnouncementListActivity)
                                            // Clears the group's current announcement only when
                                            // its id matches the deleted one, e.g. deleting id 7
                                            // while the group holds id 7 sets it to null, but
                                            // deleting id 5 leaves it.
                                            if (group1 != null) {
                                                if (group1.announcement != null) {
                                                    if (group1.announcement?.announcement_id == announcement.announcement_id) {
                                                        val group2 =
                                                            GroupChatUtils.getGroupInfo(this@GroupAnnouncementListActivity)
                                                        group2?.announcement = null
                                                    }
                                                }
                                            }
                                            // This activity is registered as an IMGroupChange in
                                            // onCreate, so the event can also reach its own
                                            // infoChanged and reload the list.
                                            loadServer(IMGroupChange::class.java).infoChanged(
                                                Action.DELETE,
                                                Element.GROUP_ANNOUNCEMENT,
                                                MGCEntity(groupId).apply {
                                                    // Read after the cache update above, so the event
                                                    // carries group info with the deleted announcement
                                                    // already cleared.
                                                    groupDetail = GroupChatUtils.getGroupInfo(this@GroupAnnouncementListActivity)
                                                }
                                            )
                                        }

                                    }
                                }
                                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                                .show()
                            true
                        }
                    }


                })
            }
    }

    /**
     * Stores the new fragment in listFragment before returning it, which is why later callbacks
     * can reach its adapter.
     */
    private fun createListsFragment(groupId: String): CommonListFragment {
        listFragment = CommonListFragment().apply {
            itemSpacing = DimenHelper.getPixelSize(this@GroupAnnouncementListActivity, R.dimen.dp_18)
            dividerColor = Color.parseColor("#F2F2F2")
            topPadding = DimenHelper.getPixelSize(this@GroupAnnouncementListActivity, R.dimen.dp_18)
            loader = object : ListLoader {
                // Called by the fragment for each load or refresh; every returned item gets its
                // own delete hook through buildAnnouncementItem.
                override suspend fun fetchData(params: ListLoadParams): List<ListItem<*>> {
                    val ret =
                        params.createService(IMApi::class.java)
                            .getAnnouncementList(groupId)
                    val lists = ret.data?.lists
                    // Null data or null lists produce an empty list instead of an error.
                    return (if (lists != null) {
                        lists.map {
                            buildAnnouncementItem(it, groupId)
                        }
                    } else {
                        ArrayList()
                    }).toList()
                }

            }
        }

        return listFragment!!

    }

    override fun infoChanged(action: Action, options: Element, entity: MGCEntity) {
        // Any action on the announcement element triggers a full reload, and changes to other
        // elements are ignored.
        if (options == Element.GROUP_ANNOUNCEMENT) {
            listFragment?.refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement_list)
        StatusBarHelper.setStatusBarColor(this, Color.WHITE)
        // The group id falls back to an empty string when no group info is cached.
        supportFragmentManager.beginTransaction()
            .add(
                R.id.root_view,
                createListsFragment(GroupChatUtils.getGroupInfo(this)?.group_id ?: ""),
                "announcement"
            )
            .commitAllowingStateLoss()
        button?.let {
            it.setOnClickListener {
                GroupChatUtils.startActivity(
                    this@GroupAnnouncementListActivity,
                    GroupAnnouncementEditActivity::class.java
                )
            }
        }
        button?.let { button ->
            val group = GroupChatUtils.getGroupInfo(this)
            button.visibility =
                if (group != null) {
                    // The button is hidden only for role 1 and shown when the role differs or no
                    // group info exists.
                    if (group.role == 1) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                } else {
                    View.VISIBLE
                }
        }
        // Paired with removeServer in onDestroy so the listener does not outlive the activity.
        registeServer(IMGroupChange::class.java,this)
    }

    override fun onDestroy() {
        super.onDestroy()
        removeServer(IMGroupChange::class.java,this)
    }

    override fun getToolbarConfig(): ToolbarConfig {
        val config = super.getToolbarConfig() as DefaultToolbarConfig
        // The renderer gets the toolbar container as it and adds the button there, right-aligned
        // and vertically centered, with text size and dimensions taken from dimen resources.
        config.renderer = {
            button = Button(this)
            button?.setBackgroundColor(Color.TRANSPARENT)
            button?.setTextColor(Color.parseColor("#333333"))
            button?.setPadding(0, 0, 0, 0)
            button?.text = "创建"
            button?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.dp_13))
            val rightParams =
                RelativeLayout.LayoutParams(
                    DimensionUtils.getPixelSize(R.dimen.dp_66),
                    DimensionUtils.getPixelSize(R.dimen.dp_30)
                )
            rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            rightParams.rightMargin = DimensionUtils.getPixelSize(R.dimen.dp_16)
            it.addView(button, rightParams)
        }
        return config
    }

}
