/*
 * Fetches a download URL for one content id through the IDownload service and hands it to
 * DownloadHelper, or shows the server's error message when ec is nonzero.
 */
package com.zenmerex.share.mvvm.view.dialog

import app.network.Http
import app.toast.ToastUtils
import com.zenmerex.share.helper.DownloadHelper
import com.zenmerex.share.mvvm.model.IDownload

class DownloadUrlTask(var contentId : String) {


    suspend fun execute() {
        val api = Http.instance.createService(IDownload::class.java)
        val response = api.downloadContent(contentId)
        if(response.ec == 0){
            response?.data?.download_url?.let {
                DownloadHelper.downLoadMultiMedia(it)
            }
        }else{
            ToastUtils.showToastCatching(response.em)
        }
    }
}
