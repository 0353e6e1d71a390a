/*
 * Runs lover creation from the generate button: it uploads the picked face photo, then calls the
 * fragment's createLover with the merged image URL. All of this happens in the view model scope,
 * with GenerateErrorHandler catching failures.
 */
package com.syverio.aiboyfriend.view.fragment

import android.view.View
import androidx.lifecycle.viewModelScope
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import kotlinx.coroutines.launch
import com.syverio.aiboyfriend.hideLoading
import com.syverio.aiboyfriend.showLoading
import com.syverio.aiboyfriend.uploadImage

class GenerateClickListener(
    val fragment: GenerateAiBoyFriendByMultiPhotoFragment?,
    private val viewModel: VerifyAiBoyFriendViewModel
) : View.OnClickListener {

    /**
     * Loading is hidden right after the upload. If uploadImage or createLover throws, the error
     * handler hides it instead. A null face URL reaches uploadImage as an empty string.
     */
    override fun onClick(v: View?) {
        val errorHandler = GenerateErrorHandler(this)
        viewModel.viewModelScope.launch(errorHandler) {
            // 1.先上传图片，拿到的服务器图片路径
            fragment!!.showLoading()
            // The picked face photo is uploaded; the target is the merge result URL.
            val faceUrl = fragment.faceUrl ?: ""
            val uploadUrl = viewModel.uploadImage(faceUrl)
            fragment.hideLoading()
            val targetUrl = fragment.mixImageState?.imageUrl ?: ""
            fragment.createLover(viewModel, uploadUrl, targetUrl)
        }
    }
}
