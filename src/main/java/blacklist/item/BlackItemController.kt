/*
 * Binds one blocked user to a list row: onBind loads the avatar and sets the name into views the
 * holder found once. getLayoutRes names the row layout, and the creator builds the UserViewHolder
 * for it.
 */
package blacklist.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image2.ImageLoader
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.account.R
import com.zenmerex.router.im.User

/** A row of the block list: the blocked user's avatar and name, and the button that unblocks. */
class BlackItemController(val user: User?) : BaseCellModel<BlackItemController.UserViewHolder>() {

    override fun onBind(holder: UserViewHolder) {
        super.onBind(holder)
        // With a null user or avatar the load gets no model and the placeholder stays shown; the
        // loaded image is cropped to a circle.
        ImageLoader.with(holder.itemView).load(user?.avatar)
            .placeholder(R.mipmap.meteor_avatar_default)
            .circleCrop()
            .into(holder.avatarView)
        // A null user leaves the name view empty.
        holder.nameView.text = user?.nickname
    }

    override fun getLayoutRes(): Int = R.layout.account_black_item

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<UserViewHolder> =
        CementBinderRegistry.ViewHolderCreator { UserViewHolder(it) }

    class UserViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.black_avatar_iv)
        val nameView: TextView = itemView.findViewById(R.id.black_name_tv)

        /**
         * Looked up again on each call, unlike the two views the holder keeps.
         */
        fun getFansTypeView(): View = itemView.findViewById(R.id.tv_fans_type)
    }
}
