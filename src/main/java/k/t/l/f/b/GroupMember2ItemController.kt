/*
 * Binds a member to a management row: the avatar by url with a default image, the nickname, and an
 * operations panel that starts hidden on each bind and toggles when the manage label is tapped.
 * The labels on the admin and mute buttons are not set by onBind. They come through
 * bindOperations, from a caller that knows the member's role and mute state. Each holder looks up
 * its views once and keeps them together in Views.
 */
package k.t.l.f.b

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.image.ImageManager
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.im.R
import com.zenmerex.router.im.GroupMember

/**
 * A member in the member management list: avatar, name, and behind "管理" the operations the
 * viewer may run on them (remove, make or unmake admin, forbid or allow speaking).
 */
class GroupMember2ItemController(
    val member: GroupMember,
    fragmentManager: FragmentManager
) : BaseItem<GroupMember2ItemController.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.im_item_group_member_manage

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ViewHolder> =
        CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        super.onBind(holder)
        val binding = holder.binding
        ImageManager.getInstance().loadUrl(holder.itemView.context, member.avatar_thumb, R.drawable.meteor_avatar_default, binding.ivAvatar)
        binding.tvName.text = member.nickname
        // Reset to hidden on each bind, so a recycled row doesn't keep the panel open from the
        // member it showed before.
        binding.operations.visibility = View.GONE
        binding.tvOperate.setOnClickListener {
            // Visible goes to gone; gone or invisible goes to visible.
            binding.operations.visibility = if (binding.operations.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /** Shows the operations' labels for the member's present role and speaking state. */
    fun bindOperations(role: String, mute: String, holder: ViewHolder) {
        // Only the two labels change here; no click listeners are attached.
        holder.binding.btnManager.text = role
        holder.binding.btnMute.text = mute
    }

    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * Built once per holder, so each findViewById runs once rather than on every bind.
         */
        val binding = Views(itemView)
    }

    class Views(itemView: View) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.im_manage_avatar)
        val tvName: TextView = itemView.findViewById(R.id.im_manage_name)
        val tvOperate: TextView = itemView.findViewById(R.id.im_manage_operate)
        val operations: View = itemView.findViewById(R.id.im_manage_operations)
        val btnRemove: TextView = itemView.findViewById(R.id.im_manage_remove)
        val btnManager: TextView = itemView.findViewById(R.id.im_manage_admin)
        val btnMute: TextView = itemView.findViewById(R.id.im_manage_mute)
    }
}
