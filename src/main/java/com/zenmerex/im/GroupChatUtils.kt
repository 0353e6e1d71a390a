package com.zenmerex.im

import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.navigation.ActivityUtils
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.im.view.fragment.GroupChatDetailFragment
import com.zenmerex.im.view.fragment.GroupChatInfoEditFragment
import com.zenmerex.im.view.fragment.GroupChatManageFragment
import com.zenmerex.im.view.fragment.GroupMemberManageFragment
import com.zenmerex.router.im.Group
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import java.util.WeakHashMap

/**
 * The group a group screen is about, and the way between the group screens. A screen gets its
 * group as JSON (or a parcel) under "key_group_info" in its intent or arguments; the group read
 * from there is kept for the screen, so that changes made to it are seen by the screen's later
 * reads, and handed on to the screens it opens.
 */
object GroupChatUtils {
    const val KEY_GROUP_INFO = "key_group_info"
    private val groups = WeakHashMap<Any, Group>()
    private val loadings = WeakHashMap<Fragment, ProgressDialog>()

    @JvmStatic
    fun getGroup(owner: Any?): Group? {
        owner ?: return null
        return groups[owner] ?: read(owner)?.also { groups[owner] = it }
    }

    fun getCurrentGroup(owner: Any?): Group? = getGroup(owner)

    fun getFragmentGroup(owner: Any?): Group? = getGroup(owner)

    fun getActivityGroup(owner: Any?): Group? = getGroup(owner)

    fun getGroupInfo(owner: Any?): Group? = getGroup(owner)

    fun setGroup(owner: Any, group: Group?) {
        if (group == null) groups.remove(owner) else groups[owner] = group
    }

    fun setCurrentGroup(owner: Any, group: Group?) = setGroup(owner, group)

    fun setFragmentGroup(owner: Any, group: Group?) = setGroup(owner, group)

    private fun read(owner: Any): Group? {
        val extras: Bundle? = when (owner) {
            is Fragment -> owner.arguments ?: owner.activity?.intent?.extras
            is Activity -> owner.intent?.extras
            else -> null
        }
        extras ?: return null
        extras.classLoader = Group::class.java.classLoader
        return when (val value = extras.get(KEY_GROUP_INFO)) {
            is Group -> value
            is String -> runCatching { Gson().fromJson(value, Group::class.java) }.getOrNull()
            else -> null
        }
    }

    private fun groupBundle(group: Group?) = Bundle().apply { putString(KEY_GROUP_INFO, Gson().toJson(group)) }

    /**
     * Opens a group screen (a fragment shown by CommonShowFmActivity) about group; the screens
     * that load the group themselves read its id from "remote_id".
     */
    private fun openFragment(owner: Any, fragment: Class<out Fragment>, group: Group) {
        val intent = Intent().putExtras(groupBundle(group))
            .putExtra("remote_id", group.group_id)
            .putExtra("fragment_name", fragment.name)
            .putExtra("extra_not_title", true)
        ActivityUtils.startVisibleActivityWithIntent(owner, CommonShowFmActivity::class.java, intent)
    }

    fun openGroupDetail(application: Application, group: Group) = openFragment(application, GroupChatDetailFragment::class.java, group)

    fun openGroupManage(application: Application, group: Group) = openFragment(application, GroupChatManageFragment::class.java, group)

    fun openMemberManage(application: Application, group: Group) = openFragment(application, GroupMemberManageFragment::class.java, group)

    fun openGroupInfoEdit(application: Application, group: Group) = openFragment(application, GroupChatInfoEditFragment::class.java, group)

    /** The user is no longer in the group: its conversation goes, and its screens close. */
    fun exitGroupChat(application: Application, groupId: String) {
        application.loadServer(IMGroupChange::class.java)
            .infoChanged(IMGroupChange.Action.DELETE, IMGroupChange.Element.GROUP, MGCEntity(groupId))
    }

    /** Opens an activity about the group of fragment. */
    fun openPage(fragment: Fragment, activity: Class<out FragmentActivity>) = fragment.startGroupActivity(activity)

    fun startActivity(activity: Activity, target: Class<out FragmentActivity>) {
        activity.startActivity(Intent(activity, target).putExtras(groupBundle(getGroup(activity))))
    }

    fun startGroupActivity(fragment: Fragment, activity: Class<out FragmentActivity>) = fragment.startGroupActivity(activity)

    /** Whether the group's conversation is pinned to the top of the session list. */
    fun getTop(groupId: String): Boolean = MMKV.defaultMMKV().decodeBool("im_group_top_$groupId", false)

    /** Pins the group's conversation, or unpins it when it is pinned. */
    fun setTop(groupId: String) {
        MMKV.defaultMMKV().encode("im_group_top_$groupId", !getTop(groupId))
    }

    fun showLoading(fragment: Fragment) {
        val context = fragment.context ?: return
        loadings[fragment]?.dismiss()
        loadings[fragment] = ProgressDialog.show(context, null, null, true)
    }

    fun hideLoading(fragment: Fragment) {
        loadings.remove(fragment)?.dismiss()
    }
}

/** The group this screen is about. */
fun Activity.getGroup(): Group? = GroupChatUtils.getGroup(this)

fun Fragment.groupChat(): Group? = GroupChatUtils.getGroup(this)

fun Fragment.groupChat(group: Group?) = GroupChatUtils.setGroup(this, group)

/** Opens an activity about this screen's group. */
fun Fragment.startGroupActivity(activity: Class<out FragmentActivity>) {
    val context = this.activity ?: return
    startActivity(Intent(context, activity).putExtra(GroupChatUtils.KEY_GROUP_INFO, Gson().toJson(GroupChatUtils.getGroup(this))))
}
