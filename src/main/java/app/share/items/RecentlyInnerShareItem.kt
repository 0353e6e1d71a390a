package app.share.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenmerex.router.im.User
import com.zenmerex.share.R
import d.f.a.c_2
import d.f.a.o.p.j_2
import unnamed.RoundedCornerUtils
import app.util.ResourceUtils
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

/**
 * A recent contact row. hideSelect null or false keeps the select icon visible; selected picks its
 * image.
 */
class RecentlyInnerShareItem(val mUser: User, var selected: Boolean = false, val hideSelect: Boolean? = false) : BaseCellModel<RecentlyInnerShareItem.RecentlyInnerShareHolder>() {

    class RecentlyInnerShareHolder(itemView: View) : ItemViewHolder(itemView) {
        val ivSelect: ImageView = itemView.findViewById(R.id.iv_select)
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    override fun getLayoutRes() = R.layout.item_recently_inner_share_layout

    override fun createViewHolderFactory() = RecentlyInnerShareCreator

    object RecentlyInnerShareCreator : CementBinderRegistry.ViewHolderCreator<RecentlyInnerShareHolder> {
        override fun createViewHolder(itemView: View) = RecentlyInnerShareHolder(itemView)
    }

    override fun bind(holder: RecentlyInnerShareHolder) {
        super.bind(holder)
        // The avatar corner radius is the dp_20 dimension converted to pixels.
        RoundedCornerUtils.setRoundedCorners(holder.ivAvatar, ResourceUtils.getDimensionPixelSize2(R.dimen.dp_20))
        // load the user avatar image
        c_2.u(holder.ivAvatar).o(mUser.avatar).c().T(R.mipmap.meteor_avatar_default).g(j_2.d_4).x0(holder.ivAvatar)
        holder.tvName.text = mUser.nickname

        // Both states set a background, so a recycled holder cannot keep the old selection image.
        if (selected) {
            holder.ivSelect.setBackgroundResource(R.mipmap.meteor_inner_share_selected)
        } else {
            holder.ivSelect.setBackgroundResource(R.mipmap.meteor_inner_share_un_select)
        }
        // Visibility is reset before the hide check, so a holder reused from a hidden row becomes
        // visible again.
        holder.ivSelect.visibility = View.VISIBLE
        if (hideSelect == true) {
            holder.ivSelect.visibility = View.GONE
        }
    }
}
