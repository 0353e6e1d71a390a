/*
 * Binds one GroupMember into the member row and tracks whether it is checked. onBind fills the
 * avatar, name and role label, then restores the check box from the selected field with its
 * listener detached. A check change goes to select, which updates selected and informs the hosting
 * context if it implements either listener interface. The selected field, not the view, carries
 * the check state across recycling.
 */
package app.im.newsitem

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageManager
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.im.R
import com.zenmerex.router.im.GroupMember

/**
 * A user in a member or follow list: avatar, name, the role of a group's owner or admin when
 * showRole, and a check box when selectable. Checking tells the screen (a UserSelectListener or a
 * MemberSelectListener) which user was picked or dropped.
 */
class GroupMemberItemController(
    val member: GroupMember?,
    private val selectable: Boolean = true,
    private val showRole: Boolean = true
) : BaseItem<GroupMemberItemController.MemberViewHolder>() {
    /**
     * Per-item state; the CheckBox belongs to whichever item currently holds the row.
     */
    private var selected = false

    interface UserSelectListener {
        fun onUserSelected(uid: String, selected: Boolean)
    }

    interface MemberSelectListener {
        fun onMemberSelected(member: GroupMember, selected: Boolean)
    }

    override fun getLayoutRes(): Int = R.layout.im_item_group_member

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<MemberViewHolder> =
        CementBinderRegistry.ViewHolderCreator { MemberViewHolder(it) }

    override fun onBind(holder: MemberViewHolder) {
        super.onBind(holder)
        val views = holder.binding
        ImageManager.getInstance().loadUrl(holder.itemView.context, member?.avatar_thumb, R.drawable.meteor_avatar_default, views.ivAvatar)
        views.tvName.text = member?.nickname
        // Role 2 is shown as owner and role 3 as admin; any other role hides the label even when
        // showRole is true.
        views.tvRole.visibility = if (showRole && (member?.role == 2 || member?.role == 3)) View.VISIBLE else View.GONE
        views.tvRole.setText(if (member?.role == 2) R.string.im_group_owner else R.string.im_group_admin)
        views.cbSelect.visibility = if (selectable) View.VISIBLE else View.GONE
        // Detached first, so that restoring isChecked from this item's state does not fire select
        // with the previous listener.
        views.cbSelect.setOnCheckedChangeListener(null)
        views.cbSelect.isChecked = selected
        views.cbSelect.setOnCheckedChangeListener { _, checked -> select(holder, checked) }
        // Tapping the row flips the box, which reaches select through the listener set above.
        if (selectable) views.itemLayout.setOnClickListener { views.cbSelect.isChecked = !views.cbSelect.isChecked }
    }

    private fun select(holder: MemberViewHolder, checked: Boolean) {
        val member = member ?: return
        selected = checked
        // A context implementing both interfaces gets both calls. One implementing neither gets
        // none, though selected is still updated.
        val context = holder.itemView.context
        (context as? UserSelectListener)?.onUserSelected(member.uid, checked)
        (context as? MemberSelectListener)?.onMemberSelected(member, checked)
    }

    class MemberViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding = Views(itemView)
    }

    class Views(itemView: View) {
        val itemLayout: View = itemView.findViewById(R.id.im_member_item)
        val ivAvatar: ImageView = itemView.findViewById(R.id.im_member_avatar)
        val tvName: TextView = itemView.findViewById(R.id.im_member_name)
        val tvRole: TextView = itemView.findViewById(R.id.im_member_role)
        val cbSelect: CheckBox = itemView.findViewById(R.id.im_member_select)
    }
}
