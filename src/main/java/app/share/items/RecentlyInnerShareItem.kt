/*
 * Selectable list cell for a recent contact, showing a rounded avatar, a nickname and a check
 * indicator. The owning screen toggles selection through setChecked, but the view reflects the new
 * state only when onBind runs again. hideSelect removes the indicator entirely for display-only
 * use.
 */
package app.share.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenmerex.router.im.User
import com.zenmerex.share.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.setRoundedCorners
import app.util.ResourceUtils
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

/**
 * hideSelect is nullable, and only an explicit true hides the indicator; null and false both show
 * it.
 */
class RecentlyInnerShareItem(val mUser: User, var selected: Boolean = false, val hideSelect: Boolean? = false) : BaseCellModel<RecentlyInnerShareItem.RecentlyInnerShareHolder>() {

    class RecentlyInnerShareHolder(itemView: View) : ItemViewHolder(itemView) {
        val ivSelect: ImageView = itemView.findViewById(R.id.iv_select)
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    fun isChecked() = selected
    fun setChecked(checked: Boolean) { selected = checked }
    fun getUser() = mUser

    override fun getLayoutRes() = R.layout.item_recently_inner_share_layout

    override fun createViewHolderFactory() = RecentlyInnerShareCreator

    object RecentlyInnerShareCreator : CementBinderRegistry.ViewHolderCreator<RecentlyInnerShareHolder> {
        override fun create(itemView: View) = RecentlyInnerShareHolder(itemView)
    }

    override fun onBind(holder: RecentlyInnerShareHolder) {
        super.onBind(holder)
        // Corners are set to the dp_20 pixel size before loading, so the loaded image is drawn
        // inside the rounded shape.
        setRoundedCorners(holder.ivAvatar, ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))
        // load the user avatar image
        Glide.with(holder.ivAvatar).load(mUser.avatar).centerCrop().placeholder(R.mipmap.meteor_avatar_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivAvatar)
        holder.tvName.text = mUser.nickname

        // Both branches set a background, so a reused holder never keeps the previous item's check
        // state.
        if (selected) {
            holder.ivSelect.setBackgroundResource(R.mipmap.meteor_inner_share_selected)
        } else {
            holder.ivSelect.setBackgroundResource(R.mipmap.meteor_inner_share_un_select)
        }
        // Visibility is reset on every bind, so a holder reused from an item with hideSelect true
        // shows the indicator again.
        holder.ivSelect.visibility = View.VISIBLE
        if (hideSelect == true) {
            holder.ivSelect.visibility = View.GONE
        }
    }
}
