/*
 * Recycler items for the wallpaper screens: each names its layout, builds a ViewHolder that looks
 * up its views once, and fills them in onBind. Pictures are loaded by Glide from a url of the
 * content or category into the holder's image view. CategoryItem opens its category's details on a
 * tap, and ChannelItem shows its selection by text colour, which is read only when the item is
 * bound.
 */
package com.syverio.wallpaper.view.item

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.ui.popup.ItemBinder
import com.bumptech.glide.Glide
import com.syverio.wallpaper.R
import com.syverio.wallpaper.model.WallPaperApi
import com.syverio.wallpaper.view.fragment.WallpaperClassifyMainFragment
import com.zenmerex.router.wallpaper.IWallpaper

/** One wallpaper in a category's grid. */
class WallpaperGridItem(val content: IWallpaper.Content) : BaseItem<WallpaperGridItem.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_wallpaper)

        fun getContentView(): View = imageView
    }

    override fun getLayoutRes() = R.layout.item_wallpaper_grid

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        // The grid shows cover_url, while the full-page WallpaperItemModel shows image_url.
        Glide.with(holder.imageView).load(content.cover_url).into(holder.imageView)
    }
}

/** One wallpaper of the category shown whole, one a page. */
class WallpaperItemModel(private val content: IWallpaper.Content) : BaseItem<WallpaperItemModel.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_wallpaper)

        fun getClickView(): View = imageView
    }

    fun getContent(): IWallpaper.Content = content

    override fun getLayoutRes() = R.layout.item_wallpaper_details_layout

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        Glide.with(holder.imageView).load(content.image_url).into(holder.imageView)
    }
}

/** A made-up app icon laid over a previewed wallpaper, to show how a home screen would look. */
class PreviewAppItemModel(private val info: WallPaperApi.PreviewAppInfo) : BaseItem<PreviewAppItemModel.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_app_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_app_name)
    }

    override fun getLayoutRes() = R.layout.item_wallpaper_preview_app

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        // The icon is made square at info.size pixels; assigning the layoutParams back makes the
        // view lay itself out again.
        holder.iconView.layoutParams = holder.iconView.layoutParams.apply {
            width = info.size
            height = info.size
        }
        // appIconId is a drawable resource id, so the icon is set directly with no network load.
        holder.iconView.setImageResource(info.appIconId)
        holder.nameView.text = info.appName
    }
}

/** A category of a channel: its title and first wallpapers; a tap opens it. */
class CategoryItem(private val category: IWallpaper.Category) : BaseItem<CategoryItem.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_category_title)
        /**
         * The three cover views, in order, for the category's first three wallpapers.
         */
        val covers: List<ImageView> = listOf(
            itemView.findViewById(R.id.iv_category_cover_1),
            itemView.findViewById(R.id.iv_category_cover_2),
            itemView.findViewById(R.id.iv_category_cover_3)
        )
    }

    override fun getLayoutRes() = R.layout.item_wallpaper_category

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.titleView.text = category.category_title
        // Covers are matched by index to the category's items; a category with fewer than three
        // items, or none, gives Glide a null model for the remaining views instead of an index
        // error.
        holder.covers.forEachIndexed { i, view ->
            Glide.with(view).load(category.items?.getOrNull(i)?.cover_url).into(view)
        }
        // The listener is set anew on each bind, so a recycled holder opens the category it now
        // shows.
        holder.itemView.setOnClickListener { WallpaperClassifyMainFragment.loadDetails(category.category_id) }
    }
}

/** A channel tab of the wallpaper home. */
class ChannelItem(val channel: WallPaperApi.Channel, private var selected: Boolean) : BaseItem<ChannelItem.ViewHolder>() {
    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_channel_title)
    }

    /**
     * Only stores the flag; the title colour changes when the item is bound again, so the adapter
     * has to be told to rebind it.
     */
    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun setItemBinder(binder: ItemBinder<ViewHolder>) {
        preCallback = binder
    }

    override fun getLayoutRes() = R.layout.item_wallpaper_channel

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.titleView.text = channel.title
        holder.titleView.setTextColor(if (selected) Color.BLACK else Color.GRAY)
    }
}
