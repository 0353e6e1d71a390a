/*
 * Renders one favorite notification row in a recycled list. The cell model holds nullable favorite
 * data, and Creator wraps each inflated layout in a Holder that looks up its views once. onBind
 * then fills those views on every bind. Avatar, nickname, title, time and cover are each read
 * through safe calls, so a null model still binds without throwing.
 */
package app.im.newsitem

import unnamed.setRoundedCorners
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.textspan.SpanBuilder
import app.util.DateUtils2
import app.util.ResourceUtils
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class FavoriteItem(var favoriteInfo: IMApi.FavoriteInfo?) : BaseCellModel<FavoriteItem.Holder>() {

    override fun getLayoutRes(): Int = R.layout.im_layout_favorites_item

    override fun createViewHolderFactory(): ViewHolderCreator<Holder> = Creator

    override fun onBind(holder: Holder) {
        super.onBind(holder)
        holder.userIconView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))
        Glide.with(holder.userIconView)
            .load(favoriteInfo?.user?.avatar)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .placeholder(R.mipmap.meteor_avatar_default)
            .into(holder.userIconView)
        holder.nicknameView.setText(favoriteInfo?.user?.nickname)
        bindTitle(holder.infoView, favoriteInfo)
        // let yields null when favoriteInfo is null, so the time view is cleared instead of
        // keeping text from a recycled row.
        holder.timeView.setText(favoriteInfo?.let { DateUtils2.formatTime(it.create_time) })

        holder.iconView.setRoundedCorners(ResourceUtils.dpToPx(5f))
        Glide.with(holder.iconView)
            .load(favoriteInfo?.content?.cover_url)
            .into(holder.iconView)
    }

    fun bindTitle(view: TextView, info: IMApi.FavoriteInfo?) {
        // Without a collection range, the plain title is shown, or an empty string when the title
        // or the whole info is null. With a range, SpanBuilder tints the characters from start to
        // end in color_C7B370.
        if (info?.collection == null) {
            view.setText(info?.title ?: String())
        } else {
            view.setText(SpanBuilder.buildColorSpan(info?.title, info?.collection?.start!!, info?.collection?.end!!, R.color.color_C7B370))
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
        val iconView: ImageView = it.findViewById(R.id.iv_favorites_item_icon)
    }

}
