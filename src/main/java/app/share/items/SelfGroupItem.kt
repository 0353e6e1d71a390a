/*
 * Selectable group cell in the separate self-group layout, showing a rounded avatar, the group
 * title and a check indicator driven by the mutable selected field. onBind is the only place the
 * view reads selected, so callers must rebind after changing it. The avatar is loaded without
 * centerCrop, so it is scaled according to the layout's own ImageView settings.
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

class SelfGroupItem(val group: Group, var selected: Boolean) : BaseCellModel<SelfGroupItem.SelfGroupHolder>() {

    class SelfGroupHolder(itemView: View) : ItemViewHolder(itemView) {
        val ivSelect: ImageView = itemView.findViewById(R.id.iv_select)
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    override fun getLayoutRes() = R.layout.item_self_group_layout

    override fun createViewHolderFactory() = SelfGroupCreator

    object SelfGroupCreator : CementBinderRegistry.ViewHolderCreator<SelfGroupHolder> {
        override fun create(itemView: View) = SelfGroupHolder(itemView)
    }

    override fun onBind(holder: SelfGroupHolder) {
        super.onBind(holder)
        // Corners are set to the dp_20 pixel size before loading, so the image is clipped to that
        // radius.
        setRoundedCorners(holder.ivAvatar, ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))
        // load the group avatar image
        Glide.with(holder.ivAvatar).load(group.avatar_url).placeholder(R.mipmap.meteor_avatar_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivAvatar)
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
