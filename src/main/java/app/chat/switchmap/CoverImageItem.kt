/*
 * A list cell that inflates a fixed cover layout holding one image view. Binding only defers to
 * the base class and sets no image. The holder looks up its image view once, when the shared
 * creator builds it.
 */
package app.chat.switchmap

import android.view.View
import android.widget.ImageView
import app.handsome.R
import app.list.BaseCellModel
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator

class CoverImageItem : BaseCellModel<CoverImageItem.CoverImageHolder>() {
    override fun getLayoutRes() = R.layout.item_cover_image

    override fun onBind(holder: CoverImageHolder) {
        super.onBind(holder)
    }

    override fun createViewHolderFactory(): ViewHolderCreator<CoverImageHolder> {
        // The same singleton creator is returned on every call, so no new factory is allocated per
        // item.
        return CoverImageCreator
    }

    object CoverImageCreator : ViewHolderCreator<CoverImageHolder> {
        override fun create(itemView: View): CoverImageHolder {
            return CoverImageHolder(itemView)
        }
    }

    class CoverImageHolder(itemView: View) : ItemViewHolder(itemView) {
        val coverImage: ImageView = itemView.findViewById(R.id.image)
    }
}
