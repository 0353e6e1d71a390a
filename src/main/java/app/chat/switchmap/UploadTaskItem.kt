/*
 * Shows one pending upload as a list row with a thumbnail, a progress bar, a status line and a
 * retry icon. While bound, the row observes the entity's progressChange live data and redraws from
 * each PostEntity it receives. When the state reaches 2, the row removes itself from the adapter.
 * Clicking the retry icon hands the same entity back to the upload provider.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.image2.ImageLoader
import app.layout.binding.SeekBarControlBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemAdapter
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import unnamed.setRoundedCorners
import com.zenmerex.handsome.R
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider
import com.zenmerex.router.upload.PostEntity
import com.zenmerex.router.upload.ServerPostEntity

class UploadTaskItem(val entity: ServerPostEntity, owner: LifecycleOwner, val adapter: ItemAdapter) :
    BaseCellModel<UploadTaskItem.UploadTaskHolder>() {

    /**
     * Holder from the latest bind; the observer writes through it and does nothing while it is
     * null.
     */
    private var holder: UploadTaskHolder? = null
    /**
     * Progress is copied to the seek bar for every state, then the state picks the status: -1
     * shows the failure text and the retry icon, 2 removes the row, 0 shows the waiting text with
     * the percentage, and any other value shows the uploading text with the percentage; the last
     * two hide the icon.
     */
    private val progressObserver = object : Observer<PostEntity> {
        override fun onChanged(t: PostEntity) {
            holder?.binding?.seekBar?.progress = t.progress
            if (t.state == -1) {
                holder?.binding?.valueText?.text = "上传失败，请重试"
                holder?.binding?.trailIcon?.visibility = View.VISIBLE
            } else if (t.state == 2) {
                // Removal is posted to the view's message queue, so the adapter is not changed
                // inside the observer callback.
                holder?.itemView?.post { adapter.removeItem(this@UploadTaskItem) }
            } else if (t.state == 0) {
                holder?.binding?.valueText?.text = "等待中 (${t.progress}%)"
                holder?.binding?.trailIcon?.visibility = View.GONE
            } else {
                holder?.binding?.valueText?.text = "上传中 (${t.progress}%)"
                holder?.binding?.trailIcon?.visibility = View.GONE
            }
        }

    }

    override fun onBind(holder: UploadTaskHolder) {
        super.onBind(holder)
        this.holder = holder
        // observeForever ignores lifecycles, so onUnbind must remove the observer.
        entity.progressChange.observeForever(progressObserver)
        setRoundedCorners(holder.binding.thumbIcon, ResourceUtils.dpToPx(6F))
        // Only the first media supplies the thumbnail; with no media the image view is left as it
        // is.
        entity.medias.firstOrNull()?.also {
            ImageLoader.with(holder.itemView).load(it.media?.realPath).into(holder.binding.thumbIcon)
        }
        holder.binding.trailIcon.setOnClickListener {
            loadServer(IUploadProvider::class.java).execute(entity)
        }
    }

    override fun onUnbind(holder: UploadTaskHolder) {
        super.onUnbind(holder)
        entity.progressChange.removeObserver(progressObserver)
    }


    override fun createViewHolderFactory(): ViewHolderCreator<UploadTaskHolder> {
        return UploadTaskCreator
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_upload_task
    }

    class UploadTaskHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding = DataBindingUtil.bind<SeekBarControlBinding>(itemView)!!
    }

    object UploadTaskCreator : ViewHolderCreator<UploadTaskHolder> {
        override fun create(view: View) = UploadTaskHolder(view)
    }
}
