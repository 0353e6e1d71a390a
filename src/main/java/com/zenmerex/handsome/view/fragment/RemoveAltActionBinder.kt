/*
 * Click hook for upload task rows that binds the row's lead icon and, on click, removes the row's
 * upload entity through the upload provider service.
 */
package com.zenmerex.handsome.view.fragment

import android.view.View
import app.chat.switchmap.UploadTaskItem
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider

class RemoveAltActionBinder(
    clazz: Class<UploadTaskItem.UploadTaskHolder>
) : CementBinder<UploadTaskItem.UploadTaskHolder>(clazz) {
    override fun onBind(viewHolder: UploadTaskItem.UploadTaskHolder): View {
        return viewHolder.binding.leadIcon
    }

    override fun onClick(
        view: View,
        viewHolder: UploadTaskItem.UploadTaskHolder,
        position: Int,
        rawModel: BaseItem<*>
    ) {
        // The cast assumes the clicked model is an UploadTaskItem, so any other item type throws
        // ClassCastException.
        loadServer(IUploadProvider::class.java).remove((rawModel as UploadTaskItem).entity)
    }
}
