/*
 * Selectable list cell for a user account, showing a rounded avatar, the account name and a check
 * indicator. The owning screen flips selected through setChecked and reads it back with isChecked.
 * The view follows only on the next onBind, and hideSelect turns the cell into a plain display
 * row.
 */
package app.share.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.share.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.setRoundedCorners
import app.util.ResourceUtils
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

/**
 * hideSelect is nullable, and only an explicit true hides the indicator.
 */
class UserInnerShareItem(val mUserLiteModel: UserLiteModel, var selected: Boolean = false, switched: Boolean = false, val hideSelect: Boolean? = false) : BaseCellModel<UserInnerShareItem.UserInnerShareHolder>() {

    class UserInnerShareHolder(itemView: View) : ItemViewHolder(itemView) {
        val ivSelect: ImageView = itemView.findViewById(R.id.iv_select)
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    fun isChecked() = selected
    fun setChecked(checked: Boolean) { selected = checked }
    fun getUser() = mUserLiteModel

    override fun getLayoutRes() = R.layout.item_inner_share_layout

    override fun createViewHolderFactory() = UserInnerShareCreator

    object UserInnerShareCreator : CementBinderRegistry.ViewHolderCreator<UserInnerShareHolder> {
        override fun create(itemView: View) = UserInnerShareHolder(itemView)
    }

    override fun onBind(holder: UserInnerShareHolder) {
        super.onBind(holder)
        // Corners are set to the dp_20 pixel size before loading, so the image is clipped to that
        // radius.
        setRoundedCorners(holder.ivAvatar, ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))
        // load the user avatar image
        Glide.with(holder.ivAvatar).load(mUserLiteModel.avatar).placeholder(R.mipmap.meteor_avatar_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivAvatar)
        holder.tvName.text = mUserLiteModel.name

        // Both branches set a background, so a reused holder never keeps the previous user's check
        // state.
        if (selected) {
            holder.ivSelect.setBackgroundResource(R.mipmap.meteor_inner_share_selected)
        } else {
            holder.ivSelect.setBackgroundResource(R.mipmap.meteor_inner_share_un_select)
        }
        // Visibility is reset on every bind, so a holder reused from a hidden-indicator item shows
        // it again unless hideSelect is true.
        holder.ivSelect.visibility = View.VISIBLE
        if (hideSelect == true) {
            holder.ivSelect.visibility = View.GONE
        }
    }
}
