/*
 * Renders one selectable cell and keeps a LiveData list of chosen Lists entries in step with its
 * checkbox. Each cell holds its own selected flag, so the checkbox state survives view recycling.
 * onBind restores the checkbox from that flag, then installs a listener that updates the flag, the
 * shared list and the button drawable together. A tap anywhere on the cell is forwarded to the
 * checkbox. ClearUpHolderFactory builds holders whose data binding is created once per item view.
 */
package app.collection.manage

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import app.util.DateUtils2
import app.util.ResourceUtils
import collection.databinding.SelectItemBaseBinding
import app.image2.ImageLoader
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.example.collection.R
import com.zenmerex.router.content.Lists
import unnamed.setRoundedCorners

/**
 * selectedItems is shared by every cell of the list, so each cell adds or removes only its own
 * item; editable is read at bind time, so a change takes effect on the next bind.
 */
class ClearUpItem(val item: Lists, val selectedItems: MutableLiveData<MutableList<Lists>>) : BaseCellModel<ClearUpItem.ClearUpHolder>() {
    var selected = false

    var editable: Boolean = true

    override fun getLayoutRes(): Int {
        return R.layout.item_favorite_clear_up
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ClearUpHolder> {
        return ClearUpHolderFactory
    }

    override fun onBind(holder: ClearUpHolder) {
        super.onBind(holder)
        holder.itemView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6))
        // Reset before the content_type check so a recycled holder does not keep a duration shown
        // for a previous item.
        holder.binding.videoDurationTv.visibility = GONE
        ImageLoader.with(holder.itemView).load(item.cover_url).into(holder.binding.thumbnailIv)
        if (item.content_type == 2) {
            holder.binding.videoDurationTv.visibility = VISIBLE
            // duration is multiplied by 1000 before formatting; for example a duration of 65 is
            // passed as 65000.
            holder.binding.videoDurationTv.text = DateUtils2.formatElapsed((item.duration * 1000).toLong())
        }
        // The previous bind's listener is detached before the checkbox is restored, so this
        // reset never reaches any listener.
        holder.binding.selectBtn.setOnCheckedChangeListener(null)
        holder.binding.selectBtn.isChecked = selected
        holder.itemView.setOnClickListener {
            holder.binding.selectBtn.performClick()
        }
        // Setting isChecked above fires no listener, so the drawable is matched to selected here
        // by hand.
        holder.binding.selectBtn.background = ResourceUtils.getDrawable(if (selected) R.drawable.icon_priivate_select else R.drawable.icon_priivate_un_select)
        holder.binding.collectionImageView.visibility = if (item.is_top == true) VISIBLE else GONE
        holder.binding.selectBtn.setOnCheckedChangeListener { button, bln ->
            selected = bln
            // Removing first and adding only when checked keeps the item in the list at most once,
            // even if the listener fires twice with true.
            selectedItems.value?.remove(item)
            if (bln) {
                selectedItems.value?.add(item)
            }
            // Assigning the value to itself makes LiveData notify observers of the in-place
            // change, which needs the main thread; if the value is null nothing is added, but
            // observers are still notified.
            selectedItems.value = selectedItems.value
            if (selected) {
                button.background = ResourceUtils.getDrawable(R.drawable.icon_priivate_select)
            } else {
                button.background = ResourceUtils.getDrawable(R.drawable.icon_priivate_un_select)
            }
        }
        //非编辑状态且非自己的视频禁用点击
        if (!editable && !item.is_self) {
            // This runs after setOnClickListener, which marks the view clickable, so the false set
            // here is the value that stays.
            holder.itemView.isClickable = false
            holder.binding.selectBtn.visibility = GONE
        } else {
            holder.itemView.isClickable = true
            holder.binding.selectBtn.visibility = VISIBLE
        }
        holder.binding.gifMarkTv.visibility = if (item.isGif()) VISIBLE else GONE
    }

    class ClearUpHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding = DataBindingUtil.bind<SelectItemBaseBinding>(itemView)!!
    }

    object ClearUpHolderFactory : CementBinderRegistry.ViewHolderCreator<ClearUpHolder> {
        override fun create(itemView: View): ClearUpHolder {
            return ClearUpHolder(itemView)
        }
    }
}
