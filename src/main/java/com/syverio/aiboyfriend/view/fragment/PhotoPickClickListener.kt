/*
 * Handles taps on the left or right photo slot. Once ZaoFaceClient reports its model ready, it
 * lets the user pick an image through the view model. It stores the returned URL in faceUrl or
 * targetUrl depending on isLeft, then redraws with refreshPage. Any failure goes to
 * PhotoPickErrorHandler.
 */
package com.syverio.aiboyfriend.view.fragment

import android.view.View
import com.zenmerex.adventive.zaoface.ZaoFaceClient
import com.zenmerex.router.album.LocalMedia
import androidx.lifecycle.viewModelScope
import app.navigation.showToast
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import kotlinx.coroutines.launch
import com.syverio.aiboyfriend.hideLoading
import com.syverio.aiboyfriend.pickImage
import com.syverio.aiboyfriend.showLoading

class PhotoPickClickListener(
    val fragment: GenerateAiBoyFriendByMultiPhotoFragment?,
    private val viewModel: VerifyAiBoyFriendViewModel,
    private val isLeft: Boolean
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // If the model is not ready, the pick is refused with a toast and no coroutine is started.
        if (ZaoFaceClient.isModelReady().not()) {
            fragment!!.showToast("图片识别模块初始化中，请一分钟后再试！")
            return
        }

        val errorHandler = PhotoPickErrorHandler(this)
        viewModel.viewModelScope.launch(errorHandler) {
            // Loading starts as soon as a media item is chosen.
            val pickCallBack: (LocalMedia) -> Unit = {
                fragment!!.showLoading()
            }
            // pickImage reports progress as integer codes. Code 2 hides loading and code 3 shows
            // it. Code 4 empties this slot, marks any merge result as not done and redraws, so
            // that the old result no longer enables generate.
            val resultCallback: (Int) -> Unit = {
                if (it == 2) fragment!!.hideLoading()
                if (it == 3) fragment!!.showLoading()
                if (it == 4) {
                    fragment!!.hideLoading()
                    if (isLeft) {
                        fragment!!.faceUrl = null
                    } else {
                        fragment!!.targetUrl = null
                    }
                    fragment!!.mixImageState?.isDone = false
                    fragment!!.refreshPage()
                }
            }
            if (isLeft.not()) {
                fragment!!.targetUrl = viewModel.pickImage(
                    fragment!!.childFragmentManager,
                    resultCallback,
                    pickCallBack
                )
            } else {
                fragment!!.faceUrl = viewModel.pickImage(
                    fragment!!.childFragmentManager,
                    resultCallback,
                    pickCallBack
                )
            }
            // Redraws after the returned URL is stored, so both buttons and the slot images match
            // the new pair.
            fragment!!.refreshPage()
        }
    }
}
