/*
 * Binds one creator row in a list: the avatar is loaded into a rounded image view, the nickname is
 * shown, and two flags on the Creator decide whether the owner badge and the delete button appear.
 * onBind runs these steps in order and then hands off to the two visibility helpers. Each helper
 * hides its view before checking the flag, so a recycled row never keeps a badge or button from an
 * earlier creator. CreatorViewHolderFactory builds holders whose data binding may be null, so
 * every view access is null-safe.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import app.util.ResourceUtils
import com.bumptech.glide.Glide
import com.zenmerex.handsome.databinding.CreatorBinding
import app.content.label.FavoriteCooperateListViewModel
import app.list.BaseCellModel
import com.zenmerex.router.collection.Creator
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.yalantis.ucrop.R
import unnamed.setRoundedCorners

class CreatorItemController constructor(
    val creator: Creator?, mViewModel: FavoriteCooperateListViewModel
) : BaseCellModel<CreatorItemController.CreatorViewHolder>() {
    override fun onBind(holder: CreatorViewHolder) {
        super.onBind(holder)
        holder.binding?.avatarView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))
        holder.binding?.avatarView?.run {
            // centerCrop fills the rounded avatar frame, and the default avatar placeholder is
            // shown until the image arrives.
            Glide.with(context).load(creator?.avatar).placeholder(R.mipmap.meteor_avatar_default).centerCrop().into(this)
        }
        holder.binding?.nicknameView?.text = creator?.nickname
        bindOwnerBadge(holder)
        bindDeleteButton(holder)
    }

    fun bindOwnerBadge(holder: CreatorViewHolder) {
        // Hidden first so that a null creator leaves the badge hidden; otherwise is_owner true
        // shows it and false hides it.
        holder.binding?.ownerBadge?.visibility = View.GONE
        creator?.let {
            if (it.is_owner) {
                holder.binding?.ownerBadge?.visibility = View.VISIBLE
            } else {
                holder.binding?.ownerBadge?.visibility = View.GONE
            }
        }
    }

    fun bindDeleteButton(holder: CreatorViewHolder) {
        // Same pattern keyed on show_delete: a null creator or false hides the delete view, and
        // true shows it.
        holder.binding?.deleteView?.visibility = View.GONE
        creator?.let{
            if (it.show_delete) {
                holder.binding?.deleteView?.visibility = View.VISIBLE
            } else {
                holder.binding?.deleteView?.visibility = View.GONE
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.creator
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<CreatorViewHolder> {
        return CreatorViewHolderFactory
    }


    class CreatorViewHolder constructor(itemView: View) : ItemViewHolder(itemView) {

        /**
         * Null when the item view is not a data-binding layout, in which case every update in
         * onBind is skipped.
         */
        val binding = DataBindingUtil.bind<CreatorBinding>(itemView)
    }

    object CreatorViewHolderFactory : CementBinderRegistry.ViewHolderCreator<CreatorViewHolder> {
        override fun create(itemView: View): CreatorViewHolder {
            return CreatorViewHolder(itemView)
        }
    }

}
