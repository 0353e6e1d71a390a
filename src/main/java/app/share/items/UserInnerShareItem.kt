package app.share.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.share.R
import d.f.a.c_2
import d.f.a.o.p.j_2
import unnamed.RoundedCornerUtils
import app.util.ResourceUtils
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

/**
 * selected and hideSelect drive the select icon. A null hideSelect acts like false, so the icon
 * stays visible.
 */
class UserInnerShareItem(val mUserLiteModel: UserLiteModel, var selected: Boolean = false, switched: Boolean = false, val hideSelect: Boolean? = false) : BaseCellModel<UserInnerShareItem.UserInnerShareHolder>() {

    class UserInnerShareHolder(itemView: View) : ItemViewHolder(itemView) {
        val ivSelect: ImageView = itemView.findViewById(R.id.iv_select)
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    override fun getLayoutRes() = R.layout.item_inner_share_layout

    override fun createViewHolderFactory() = UserInnerShareCreator

    object UserInnerShareCreator : CementBinderRegistry.ViewHolderCreator<UserInnerShareHolder> {
        override fun createViewHolder(itemView: View) = UserInnerShareHolder(itemView)
    }

    override fun bind(holder: UserInnerShareHolder) {
        super.bind(holder)
        // The corner radius is the dp_20 dimension in pixels.
        RoundedCornerUtils.setRoundedCorners(holder.ivAvatar, ResourceUtils.getDimensionPixelSize2(R.dimen.dp_20))
        // load the user avatar image
        c_2.u(holder.ivAvatar).o(mUserLiteModel.avatar).T(R.mipmap.meteor_avatar_default).g(j_2.d_4).x0(holder.ivAvatar)
        holder.tvName.text = mUserLiteModel.name

        // Both states set a background, so no selection image is left over from a recycled holder.
        if (selected) {
            holder.ivSelect.setBackgroundResource(R.mipmap.meteor_inner_share_selected)
        } else {
            holder.ivSelect.setBackgroundResource(R.mipmap.meteor_inner_share_un_select)
        }
        // Reset to VISIBLE first, so a holder recycled from a hidden row shows the icon again
        // unless this row hides it.
        holder.ivSelect.visibility = View.VISIBLE
        if (hideSelect == true) {
            holder.ivSelect.visibility = View.GONE
        }
    }
}
