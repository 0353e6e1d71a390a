/*
 * Displays one picture: the string stored under the "video_url" argument is loaded by ImageLoader
 * into the preview ImageView.
 */
package com.syverio.aiboyfriend.view.fragment

import android.view.View
import com.syverio.aiboyfriend.R
import android.widget.ImageView
import com.zenmerex.BaseTabOptionSimpleFragment
import app.image2.ImageLoader

class PicturePreviewFragment : BaseTabOptionSimpleFragment() {
    override fun getLayoutId(): Int = R.layout.view_picture_preview

    override fun loadData() {
        // A missing arguments bundle yields null and a missing key yields the empty default;
        // either value goes to the loader unchanged.
        val previewUrl = arguments?.getString("video_url", "")
        ImageLoader.with(this).load(previewUrl)
            .into(requireView().findViewById<ImageView>(R.id.preview_iv))
    }

    override fun initView(view: View) {
    }
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
