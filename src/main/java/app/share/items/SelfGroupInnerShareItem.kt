/*
 * Selectable list cell for one of the user's groups in the inner-share list, showing a rounded
 * avatar, a title and a check indicator. Selection lives in the mutable selected field. A change
 * shows only after the next onBind, which picks between the selected and unselected backgrounds.
 * Unlike the user cells, the indicator's visibility is never changed here.
 */
package app.share.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenmerex.router.im.Group
import com.zenmerex.share.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.setRoundedCorners
import app.util.ResourceUtils
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

class SelfGroupInnerShareItem(val group: Group, var selected: Boolean) : BaseCellModel<SelfGroupInnerShareItem.SelfGroupInnerShareHolder>() {

    class SelfGroupInnerShareHolder(itemView: View) : ItemViewHolder(itemView) {
        val ivSelect: ImageView = itemView.findViewById(R.id.iv_select)
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    override fun getLayoutRes() = R.layout.item_self_group_inner_share_layout

    override fun createViewHolderFactory() = SelfGroupInnerShareCreator

    object SelfGroupInnerShareCreator : CementBinderRegistry.ViewHolderCreator<SelfGroupInnerShareHolder> {
        override fun create(itemView: View) = SelfGroupInnerShareHolder(itemView)
    }

    override fun onBind(holder: SelfGroupInnerShareHolder) {
        super.onBind(holder)
        // Corners are set to the dp_20 pixel size before loading, so the image is clipped to that
        // radius.
        setRoundedCorners(holder.ivAvatar, ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))
        // load the group avatar image
        Glide.with(holder.ivAvatar).load(group.avatar_url).centerCrop().placeholder(R.mipmap.meteor_avatar_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivAvatar)
        holder.tvName.text = group.title

        // Both branches set a background, so a reused holder never keeps the previous group's
        // check state.
        if (selected) {
            holder.ivSelect.setBackgroundResource(R.mipmap.meteor_inner_share_selected)
        } else {
            holder.ivSelect.setBackgroundResource(R.mipmap.meteor_inner_share_un_select)
        }
    }
}
