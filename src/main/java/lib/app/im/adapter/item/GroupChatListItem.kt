/*
 * Binds a square group to a row and routes taps by the viewer's role in it. A role above 0 counts
 * as membership: the row shows the enter label and a tap opens the group chat through the IM
 * service. Otherwise the row shows join and opens the visitor activity with the group id. The same
 * role check decides both label and destination, so they always agree.
 */
package lib.app.im.adapter.item

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageManager
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.im.R
import com.zenmerex.im.view.a.GroupInfoVisitorActivity
import com.zenmerex.router.im.Group
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer

/**
 * A group of the square: avatar, title, members and description. A member opens its chat; anyone
 * else its visitor page, where they can join.
 */
class GroupChatListItem(private val group: Group) : BaseItem<GroupChatListItem.Holder>() {

    fun getGroupInfo(): Group = group

    override fun getLayoutRes(): Int = R.layout.im_item_group_square

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<Holder> =
        CementBinderRegistry.ViewHolderCreator { Holder(it) }

    override fun onBind(holder: Holder) {
        super.onBind(holder)
        val context = holder.itemView.context
        ImageManager.getInstance().loadUrl(context, group.avatar_url, R.drawable.meteor_avatar_default, holder.avatar)
        holder.title.text = group.title
        // The member count fills the format argument of the string resource.
        holder.members.text = context.getString(R.string.im_group_member_num, group.member_num)
        holder.description.text = group.description
        // Role 0 shows join; role 1 shows enter.
        holder.action.setText(if (group.role > 0) R.string.im_group_enter else R.string.im_group_join)
        holder.itemView.setOnClickListener {
            if (group.role > 0) {
                loadServer(IIm::class.java).startImGroupChat(group)
            } else {
                // Only the group id goes to the visitor page, under key_group_id, started from the
                // row's context.
                context.startActivity(Intent(context, GroupInfoVisitorActivity::class.java).putExtra("key_group_id", group.group_id))
            }
        }
    }

    class Holder(itemView: View) : ItemViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.im_square_avatar)
        val title: TextView = itemView.findViewById(R.id.im_square_title)
        val members: TextView = itemView.findViewById(R.id.im_square_members)
        val description: TextView = itemView.findViewById(R.id.im_square_description)
        val action: TextView = itemView.findViewById(R.id.im_square_action)
    }
}
