package app.share.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenmerex.router.im.Group
import com.zenmerex.share.R
import d.f.a.c_2
import d.f.a.o.p.j_2
import unnamed.RoundedCornerUtils
import app.util.ResourceUtils
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

/**
 * Group row with a select marker. Changing selected takes effect only on the next bind.
 */
class SelfGroupItem(val group: Group, var selected: Boolean) : BaseCellModel<SelfGroupItem.SelfGroupHolder>() {

    class SelfGroupHolder(itemView: View) : ItemViewHolder(itemView) {
        val ivSelect: ImageView = itemView.findViewById(R.id.iv_select)
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    override fun getLayoutRes() = R.layout.item_self_group_layout

    override fun createViewHolderFactory() = SelfGroupCreator

    object SelfGroupCreator : CementBinderRegistry.ViewHolderCreator<SelfGroupHolder> {
        override fun createViewHolder(itemView: View) = SelfGroupHolder(itemView)
    }

    override fun bind(holder: SelfGroupHolder) {
        super.bind(holder)
        // The corner radius is the dp_20 dimension in pixels.
        RoundedCornerUtils.setRoundedCorners(holder.ivAvatar, ResourceUtils.getDimensionPixelSize2(R.dimen.dp_20))
        // load the group avatar image
        c_2.u(holder.ivAvatar).o(group.avatar_url).T(R.mipmap.meteor_avatar_default).g(j_2.d_4).x0(holder.ivAvatar)
        holder.tvName.text = group.title

        // An image is set in both states, so recycled holders always show this row's own
        // selection.
        if (selected) {
            holder.ivSelect.setBackgroundResource(R.mipmap.meteor_inner_share_selected)
        } else {
            holder.ivSelect.setBackgroundResource(R.mipmap.meteor_inner_share_un_select)
        }
    }
}
