/*
 * Shows one possibly null user as a list cell: onBind loads the avatar circle-cropped, shows the
 * name, hands the subtitle view and the cell's job to FollowButtonBinder, and opens
 * UserDetailActivity on a click. Every read goes through the nullable user, so a null user leaves
 * the fields empty and puts a null id into the launch bundle.
 */
package app.chat.switchmap

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.image2.ImageLoader
import app.follow.FollowButtonBinder
import app.list.BaseCellModel
import app.core.main.R
import app.core.main.databinding.ListItemImageLabelBinding
import app.navigation.startVisibleActivityWithBundle
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.handsome.view.activity.UserDetailActivity
import com.zenmerex.router.account.UserLiteModel
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop

class UserItem(val user: UserLiteModel?) : BaseCellModel<UserItem.UserHolder>() {
    override fun onBind(holder: UserHolder) {
        super.onBind(holder)
        ImageLoader.with(holder.itemView).load(user?.avatar).transform(CircleCrop(), CenterCrop())
                .into(holder.binding.iconView)
        holder.binding.titleText.text = user?.name
        FollowButtonBinder.bindUser(user, holder.binding.subtitleText, job)

        holder.itemView.setOnClickListener {
            val userId = user?.uid
            startVisibleActivityWithBundle(UserDetailActivity::class.java, Bundle().apply {
                putString("userid", userId)
            })
        }
        // The cast requires the row's layout params to be MarginLayoutParams; the horizontal
        // margins are zeroed and the height set to wrap content on every bind, overriding whatever
        // the layout or a previous use of the recycled view set.
        holder.itemView.layoutParams = (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            leftMargin = 0
            rightMargin = 0
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun getLayoutRes(): Int = R.layout.list_item_image_label

    class UserHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding = DataBindingUtil.bind<ListItemImageLabelBinding>(itemView)!!
    }

    object UserHolderFactory : CementBinderRegistry.ViewHolderCreator<UserHolder> {
        override fun create(it: View): UserHolder = UserHolder(it)

    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<UserHolder> = UserHolderFactory
}
