/*
 * Renders one interaction notification row. It reuses the favorites layout and view ids, plus an
 * extra content text view. onBind fills avatar, nickname, title and time. bindContent then chooses
 * between a text body and a cover image from the item's type.
 */
package app.im.newsitem

import unnamed.setRoundedCorners
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.util.DateUtils2
import app.util.ResourceUtils
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class InteractItem(var interactInfo: IMApi.InteractInfo) : BaseCellModel<InteractItem.Holder>() {

    override fun getLayoutRes(): Int = R.layout.im_layout_favorites_item

    override fun createViewHolderFactory(): ViewHolderCreator<Holder> = Creator

    override fun onBind(holder: Holder) {
        super.onBind(holder)
        holder.userIconView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))
        Glide.with(holder.userIconView)
            .load(interactInfo.user?.avatar)
            .placeholder(R.mipmap.meteor_avatar_default)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(holder.userIconView)
        holder.nicknameView.setText(interactInfo.user?.nickname)
        // The title is set as plain text; unlike the other rows, no collection span is built here.
        holder.infoView.setText(interactInfo.title)
        holder.timeView.setText(DateUtils2.formatTime(interactInfo.create_time))

          bindContent(holder)
    }

    // Text items show their description, all others show the cover image
    fun bindContent(holder: Holder){
        // Any type other than exactly "text", including a null item or null type, takes the image
        // branch.
        when(interactInfo.item?.type){
            "text" ->{
                holder.contentView?.setText(interactInfo.item?.description)
                // Both branches set both visibilities because holders are recycled. Otherwise, a
                // holder reused from a text row for an image row would keep showing the old
                // description.
                holder.contentView?.visibility = View.VISIBLE
                holder.iconView?.visibility = View.GONE
            }
            else ->{
                // The cover corners use the dp_6 dimension rather than the avatar's dp_20.
                holder.iconView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6))
                Glide.with(holder.iconView)
                    .load(interactInfo?.item?.cover_url)
                    .into(holder.iconView)

                holder.contentView?.visibility = View.GONE
                holder.iconView?.visibility = View.VISIBLE
            }
        }
    }

    object Creator : ViewHolderCreator<Holder> {
        override fun create(it: View): Holder =
            Holder(it)
    }

    class Holder(it: View) : ItemViewHolder(it) {
        val userIconView: ImageView = it.findViewById(R.id.iv_favorites_item_user_icon)
        val nicknameView: TextView = it.findViewById(R.id.tv_favorites_item_user_nickname)
        val infoView: TextView = it.findViewById(R.id.tv_favorites_item_user_info)
        val timeView: TextView = it.findViewById(R.id.tv_favorites_item_user_time)
        /**
         * These two lookups keep platform types, which is why bindContent reaches them with safe
         * calls for visibility.
         */
        val iconView = it.findViewById<ImageView>(R.id.iv_favorites_item_icon)
        val contentView = it.findViewById<TextView>(R.id.tv_item_content)
    }
}
