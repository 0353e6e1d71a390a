package com.zenmerex.publish.view.model

import android.view.View
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import com.zenmerex.handsome.R

/**
 * The "add" tile after the chosen media of the publish page; the page opens the album on its click.
 */
class AddMediaItemModel : BaseCellModel<AddMediaItemModel.ViewHolder>() {

    override fun getLayoutRes() = R.layout.publish_item_add_media

    override fun createViewHolderFactory() = ViewHolderCreator { ViewHolder(it) }

    class ViewHolder(itemView: View) : ItemViewHolder(itemView)
}
