package com.zenmerex.handsome.view.fragment

import android.view.View
import app.chat.switchmap.LocalImageAdapter
import app.navigation.ActivityUtils
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.handsome.view.activity.PublishContentActivity
import com.zenmerex.handsome.viewmodel.LocalPhotoViewModel
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.content.IPublishMedias
import com.zenmerex.router.safeRegisteServer
import kotlinx.coroutines.launch

/**
 * The Me tab's album tab (相册管理): the phone's pictures by date, those already published marked as
 * uploaded. Ticking pictures numbers them in the order picked; the host's publish button (this
 * fragment is its click listener) opens PublishContentActivity with them. While the tab lives it is
 * the IPublishMedias service, so published pictures turn to uploaded and the selection clears.
 */
class LocalPhotoAlbumFragment : BaseTabOptionListV2Fragment<LocalPhotoViewModel>(), View.OnClickListener, IPublishMedias {
    private val selected = mutableListOf<LocalMedia>()
    private var selectionListener: ((Boolean) -> Unit)? = null

    override fun getViewModelClass() = LocalPhotoViewModel::class.java

    fun setSelectionListener(listener: (Boolean) -> Unit) {
        selectionListener = listener
    }

    override fun loadData() {
        super.loadData()
        getAdapter().addBinder(object : CementBinder<LocalImageAdapter.LocalImageHolder>(LocalImageAdapter.LocalImageHolder::class.java) {
            override fun onBind(holder: LocalImageAdapter.LocalImageHolder): View = holder.checkLayout

            override fun onClick(view: View, holder: LocalImageAdapter.LocalImageHolder, position: Int, rawModel: BaseItem<*>) {
                val media = (rawModel as LocalImageAdapter).localMedia
                if (!selected.remove(media)) selected.add(media)
                renumber()
            }
        })
        ActivityUtils.getViewModelScope(viewModel).launch {
            safeRegisteServer<IPublishMedias>(this@LocalPhotoAlbumFragment)
        }
    }

    override fun onClick(view: View?) {
        if (selected.isNotEmpty()) PublishContentActivity.startForResult(ArrayList(selected))
    }

    override fun publishMedias(medias: ArrayList<LocalMedia>) {
        val ids = medias.map { it.id }.toSet()
        getAdapter().models.filterIsInstance<LocalImageAdapter>().forEach {
            if (it.localMedia.id in ids) it.localMedia.uploadSchedule = 100f
        }
        selected.clear()
        renumber()
    }

    /** Numbers the picked pictures 1, 2, ... in the order picked, the others 0, and tells the host. */
    private fun renumber() {
        getAdapter().models.filterIsInstance<LocalImageAdapter>().forEach {
            it.localMedia.num = selected.indexOf(it.localMedia) + 1
        }
        getAdapter().notifyDataSetChanged()
        selectionListener?.invoke(selected.isNotEmpty())
    }
}
