/*
 * Binds one fan row: a circle-cropped avatar, the user's name, and a follow label whose text,
 * background and text colour all come from the user's relationship code. bindFollowState maps the
 * code through three separate when expressions, one for the text and two for the style, so a code
 * can get one label with either style. The holder forces its data binding non-null, so the layout
 * must be a data-binding layout or holder creation throws.
 */
package app.chat.switchmap

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import app.util.ResourceUtils
import app.image2.ImageLoader
import app.layout.binding.ImageTextPairBinding
import app.list.BaseCellModel
import app.list.PagingListViewModel
import app.navigation.logObject
import com.zenmerex.router.account.UserLiteModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.yalantis.ucrop.R
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop

class FansItemController constructor(
    val user: UserLiteModel?, mFansListViewModel: PagingListViewModel
) : BaseCellModel<FansItemController.FansViewHolder>() {
    override fun onBind(holder: FansViewHolder) {
        super.onBind(holder)

        ImageLoader.with(holder.itemView).load(user?.avatar).transform(CircleCrop(), CenterCrop())
            .into(holder.binding.iconView)

        holder.binding.titleText.setText(user?.name)
        bindFollowState(holder.binding.subtitleText, user)
    }

    fun bindFollowState(view: TextView, user: UserLiteModel?) {
        logObject(user?.relationship)
        val relationship = user?.relationship
        // Codes 0, 2, 4, 8 and 12 get the first label and 1 gets the second. Any other value,
        // including a null user or a null relationship, falls to the third label.
        val text = when (relationship) {
            0, 2, 8, 4, 12 -> {
                "关注"
            }
            1 -> {
                "已关注"
            }
            else -> {
                "互相关注"
            }
        }
        view.text = text


        //背景颜色
        val colorId = when (relationship) {
            // Only 0 and 2 get the highlighted stroke and FFD600 text. For example, code 4 shows
            // the first label with the grey dddddd style, and null also gets grey.
            0, 2 -> {
                R.drawable.bg_stroke_0_5_d600
            }
            else -> {
                R.drawable.bg_stroke_0_5_dddddd
            }
        }
        view.background = ResourceUtils.getDrawable(colorId)
        val textColor = when (relationship) {
            0, 2 -> {
                R.color.color_FFD600
            }
            else -> {
                R.color.color_dddddd
            }
        }
        view.setTextColor(ResourceUtils.getColor(textColor))
    }

    override fun getLayoutRes(): Int {
        return R.layout.fans_item
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<FansViewHolder> {
        return FansViewHolderFactory
    }


    class FansViewHolder constructor(itemView: View) : ItemViewHolder(itemView) {

        /**
         * The !! makes a layout without data binding fail when the holder is created rather than
         * later, during bind.
         */
        val binding = DataBindingUtil.bind<ImageTextPairBinding>(itemView)!!
    }

    object FansViewHolderFactory : CementBinderRegistry.ViewHolderCreator<FansViewHolder> {
        override fun create(itemView: View): FansViewHolder {
            return FansViewHolder(itemView)
        }
    }

}
