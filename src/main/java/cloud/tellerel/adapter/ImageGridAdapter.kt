/*
 * Binds one cloud media entry into a grid cell: the cover, a GIF label, a video duration, a
 * numbered selection badge and a mask for the currently selected item. Every cell shares one
 * ObservableArrayList of selected media and an optional ObservableField naming the current item.
 * onBind registers a list callback and a property callback. These keep the badge and mask in step
 * when other cells change that shared state. Each callback holds only weak references to the
 * holder and the cell. The removal lambda is stored on the holder, so the next bind of that holder
 * detaches the old callback before adding a new one. Tapping the check area adds or removes the
 * entry, subject to the limits in AlbumCountConfig.
 */
package cloud.tellerel.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableField
import androidx.databinding.ObservableList
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.util.DateUtils2
import app.util.ResourceUtils
import com.zenmerex.cloudalbum.R
import com.zenmerex.cloudalbum.view.itemcontroller.AlbumCountConfig
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.content.Lists
import com.bumptech.glide.Glide
import java.lang.ref.WeakReference
import java.util.Locale

class ImageGridAdapter (
    val lists: Lists,
    val selectList: ObservableArrayList<LocalMedia>,
    private val albumCountConfig: AlbumCountConfig,
    private val selectedItem:ObservableField<Lists>?,
    val clickListener: ((Lists) -> Unit)?)
    : BaseCellModel<ImageGridAdapter.ImageViewHolder>() {


    /**
     * Every kind of list change re-numbers this cell's badge, whatever range it touched. Adding or
     * removing one entry shifts the positions, and so the numbers, of every entry after it.
     */
    private class SelectListCallback(private val holder: WeakReference<ImageViewHolder>,private val controller: WeakReference<ImageGridAdapter>) :
            ObservableList.OnListChangedCallback<ObservableArrayList<LocalMedia>>() {
        override fun onChanged(sender: ObservableArrayList<LocalMedia>?) {
            holder.get()?.let { controller.get()?.updateCheckBadge(it) }
        }

        override fun onItemRangeChanged(sender: ObservableArrayList<LocalMedia>?, positionStart: Int, itemCount: Int) {
            holder.get()?.let { controller.get()?.updateCheckBadge(it) }
        }

        override fun onItemRangeInserted(sender: ObservableArrayList<LocalMedia>?, positionStart: Int, itemCount: Int) {
            holder.get()?.let { controller.get()?.updateCheckBadge(it) }
        }

        override fun onItemRangeMoved(sender: ObservableArrayList<LocalMedia>?, fromPosition: Int, toPosition: Int, itemCount: Int) {
            holder.get()?.let { controller.get()?.updateCheckBadge(it) }
        }

        override fun onItemRangeRemoved(sender: ObservableArrayList<LocalMedia>?, positionStart: Int, itemCount: Int) {
            holder.get()?.let { controller.get()?.updateCheckBadge(it) }
        }


    }

    companion object {
        private object ImageHolderFactory : ViewHolderCreator<ImageViewHolder> {
            override fun create(view: View): ImageViewHolder {
                return ImageViewHolder(view)
            }
        }
    }


    /**
     * The two nullable lambdas remember how to detach the callbacks registered by the holder's
     * last bind; they are null before the first bind.
     */
    class ImageViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val picture = itemView.findViewById<ImageView>(R.id.ivPicture)
        val gifView = itemView.findViewById<TextView>(R.id.tv_isGif)
        val longChartView = itemView.findViewById<TextView>(R.id.tv_long_chart)
        val durationView = itemView.findViewById<TextView>(R.id.tv_duration)
        val uploadedText = itemView.findViewById<TextView>(R.id.tv_res_uploaded)
        val checkView = itemView.findViewById<TextView>(R.id.tvCheck)
        val checkItem = itemView.findViewById<RelativeLayout>(R.id.rl_check_item)
        val maskView = itemView.findViewById<View>(R.id.iv_mask)
        var unbindSelectList: (() -> Unit)? = null
        var unbindSelection: (() -> Unit)? = null

    }

    /**
     * Badge and mask are set once directly here and after that only by the observers, so their
     * registration must stay in onBind.
     */
    override fun onBind(holder: ImageViewHolder) {
        super.onBind(holder)
        Glide.with(holder.itemView).load(lists.cover_url).placeholder(holder.picture.drawable).into(holder.picture)
        bindGifLabel(holder)
        bindDuration(holder)
        updateCheckBadge(holder)
        observeSelectList(holder);
        bindClickListeners(holder);
        bindCheckVisibility(holder);
        updateMaskState(holder);
        observeSelection(holder);

    }

    private fun bindClickListeners(holder: ImageViewHolder) {


        holder.checkItem.setOnClickListener {
            // An entry counts as selected only if it has a non-empty mediaUrl and its cloudMediaId
            // equals this item's id. Adding fires SelectListCallback on every bound cell, which
            // renumbers all the badges.
            val dstMedia = selectList.filter { !it.mediaUrl.isNullOrEmpty()}.find { it.cloudMediaId == lists.id }
            if ( dstMedia == null) {
                if (checkSelectLimit()) {
                    selectList.add(LocalMedia(lists))
                    clickListener?.let { clickListener.invoke(lists) }
                }
            } else {
                selectList.remove(dstMedia)
            }
        }
        // Tapping the cell body only notifies the listener and does not change the selection.
        holder.itemView.setOnClickListener {
            clickListener?.let { clickListener.invoke(lists) }
        }
    }


    private fun bindDuration(holder: ImageViewHolder) {
        // Only content_type 2 shows a duration; the value is multiplied by 1000 before formatting,
        // so 65 becomes 65000.
        if (lists.content_type == 2 ) {
            holder.durationView.visibility = View.VISIBLE
            holder.durationView.text = DateUtils2.formatElapsed((lists.duration * 1000).toLong())
        } else {
            holder.durationView.visibility = View.GONE
        }
    }

    private fun bindGifLabel(holder: ImageViewHolder) {
        // sub_type must be non-null, because the !! throws otherwise. The match ignores case, so
        // "GIF" and "gif" both show the label.
        holder.gifView.visibility = if (lists.sub_type!!.lowercase(Locale.getDefault()).equals("gif")) View.VISIBLE else View.GONE
    }

    private fun updateMaskState(holder: ImageViewHolder) {
        // The mask is reset first so a recycled holder does not keep the mask from an earlier item
        // when no current item is set.
        holder.maskView.visibility = View.GONE
        selectedItem?.let { item->
            item.get()?.let { currentSelected->
                holder.maskView.visibility = if (currentSelected.id == lists.id)  View.VISIBLE else View.GONE
            }
        }
    }

    private fun observeSelection(holder: ImageViewHolder) {
        // The old callback is detached even when selectedItem is null, so a holder never keeps
        // observing a field from an earlier bind.
        holder.unbindSelection?.invoke()
        holder.unbindSelection = null
        val field = selectedItem ?: return
        val holderRef = WeakReference(holder)
        val cellRef = WeakReference(this)
        val callback = object:Observable.OnPropertyChangedCallback(){
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                holderRef.get()?.let { h -> cellRef.get()?.updateMaskState(h) }
            }
        }
        field.addOnPropertyChangedCallback(callback)
        holder.unbindSelection = { field.removeOnPropertyChangedCallback(callback) }
    }

    private fun updateCheckBadge(holder: ImageViewHolder) {
        val checkView = holder.checkView
        // The badge number is the match's position in the whole selectList plus one. If the list
        // is [A, B, C] and this item matches C, index is 2 and the badge reads "3". No match gives
        // -1, which clears the text and uses the unselected background.
        val dstMedia = selectList.filter { !it.mediaUrl.isNullOrEmpty()}.find { it.cloudMediaId == lists.id }
        val index = dstMedia?.let { selectList.indexOf(it)} ?: -1
        if (index == -1) {
            checkView.text = ""
            checkView.background = ResourceUtils.getDrawable(R.drawable.meteor_stoke_1_ff_bg)
        } else {
            checkView.text = (index + 1).toString()
            checkView.background = ResourceUtils.getDrawable(R.drawable.meteor_stoke_1_00_bg)

        }
    }

    private fun observeSelectList(holder: ImageViewHolder) {
        // Unlike observeSelection, this always registers, because selectList is never null.
        holder.unbindSelectList?.invoke()
        val list = selectList
        val callback = SelectListCallback(WeakReference(holder),WeakReference(this))
        list.addOnListChangedCallback(callback)
        holder.unbindSelectList = { list.removeOnListChangedCallback(callback) }
    }

    private fun bindCheckVisibility(holder: ImageViewHolder) {
        // With maxCount 1 the numbered badge is hidden, since a single pick needs no order.
        holder.checkView.visibility = if (albumCountConfig.maxCount == 1) View.GONE else View.VISIBLE
    }

    override fun getLayoutRes(): Int {
        return R.layout.cloud_tellerel_image_grid_item
    }

    override fun createViewHolderFactory(): ViewHolderCreator<ImageViewHolder> {
        return ImageHolderFactory
    }

    /**
     * The overall maxCount is checked first, then a per-type cap. Videos (content_type 2) are
     * compared with entries whose contentType is "2" against mediaLimit; anything else is compared
     * with contentType "1" against imageLimit. With mediaLimit 3 and two videos selected, 2 < 3
     * allows the add; a third makes 3 < 3 false, which shows a toast and refuses.
     */
    private fun checkSelectLimit(): Boolean {
        if (selectList.size >= albumCountConfig.maxCount) {
            app.toast.ToastUtils.showToastCatching("您只能选择${albumCountConfig.maxCount}个资源~")
            return false
        }
        if (lists.content_type == 2){
            // 视频限制
            val checkedVideoNum = selectList.filter { it.contentType == "2" }
            if (checkedVideoNum.size < albumCountConfig.mediaLimit) {
                return true
            }
            app.toast.ToastUtils.showToastCatching("您只能选择${albumCountConfig.mediaLimit}个视频~")
            return false
        }else{
            // 图片限制
            val checkedImageNum = selectList.filter { it.contentType == "1" }
            if(checkedImageNum.size < albumCountConfig.imageLimit){
                return true
            }
            app.toast.ToastUtils.showToastCatching("您只能选择${albumCountConfig.imageLimit}个图片~")
            return false
        }
    }

}
