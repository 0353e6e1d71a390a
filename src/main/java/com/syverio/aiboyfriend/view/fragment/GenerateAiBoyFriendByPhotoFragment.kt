/*
 * Lets the user pick a photo, shows upload progress and a preview, then on confirm sends the
 * picked URL and an optional extra bitmap to a create call. The results go into a view model
 * scoped to the activity. loadData wires the picture click to a media picker with three callbacks.
 * The first callback receives the returned URL, enables confirm and installs its listener through
 * confirmClick. The second records the local file path and shows the loading overlay. The third
 * reacts to numeric progress codes. changeConfirmButtonState switches every confirm-button visual
 * together, so the button's look and clickability never disagree.
 */
package com.syverio.aiboyfriend.view.fragment

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.zaoface.ZaoFaceClient
import app.util.ResourceUtils as DimensionUtils
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import app.util.AppUtils
import com.bumptech.glide.Glide
import app.network.Http as ServiceRegistry
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException
import com.syverio.aiboyfriend.hideLoading as clearUploading
import com.syverio.aiboyfriend.loadBitmap
import com.syverio.aiboyfriend.showLoading as markUploading
import unnamed.changeMarginBottom as setBottomMargin
import unnamed.changeMarginTop as setTopMargin
import com.syverio.aiboyfriend.uploadBitmap
import com.syverio.aiboyfriend.showMediaPicker

internal class GenerateAiBoyFriendByPhotoFragment : BaseTabOptionSimpleFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_generate_ai_boy_friend_by_photo
    }

    override fun initView(view: View) {

    }

    override fun loadData() {
        // `activity!!` throws if the fragment is detached. Because the view model is scoped to the
        // activity, fields such as createType, topOffset and lover are shared with anything else
        // in that activity using it.
        val viewModel = ViewModelProvider(activity!!)[VerifyAiBoyFriendViewModel::class.java]

        // Confirm starts hidden and unclickable until a pick returns a non-empty URL.
        changeConfirmButtonState(false)

        // Captured by the picker callbacks: the media callback writes it and progress code 3 reads
        // it for the preview, so a null media leaves Glide loading null.
        var path: String? = null
        requireView().findViewById<ImageView>(R.id.picture_iv).setOnClickListener {
            // While the face model is not ready the picker is never opened; the user only gets a
            // toast and the tip text is reset.
            if (!ZaoFaceClient.isModelReady()) {
                AppUtils.showToast(this@GenerateAiBoyFriendByPhotoFragment, "图片识别模块初始化中，请一分钟后再试！")
                requireView().findViewById<TextView>(R.id.upload_tips).text = "请上传"
                return@setOnClickListener
            }

            viewModel.showMediaPicker(childFragmentManager, { originUrl ->
                originUrl?.takeIf { it.isNotEmpty() }?.let {
                    // Each pick with a URL replaces the confirm listener, so confirm always sends
                    // the most recently returned non-empty URL.
                    confirmClick(originUrl, viewModel)
                }

                // A null or empty URL only resets the tip text; it does not disable confirm, so an
                // earlier successful pick keeps its enabled button and listener.
                if (!originUrl.isNullOrEmpty()) {
                    changeConfirmButtonState(true)

                    requireView().findViewById<TextView>(R.id.upload_tips).text = "重新上传"
                } else {
                    requireView().findViewById<TextView>(R.id.upload_tips).text = "请上传"
                }
            }, { media ->
                path = media?.realPath
                markUploading()
            }, { progress ->
                requireView().findViewById<TextView>(R.id.upload_tips).text = "上传中"

                // Codes 2 and 4 hide the loading overlay. Code 3 shows the local file in the
                // preview, hides the demo image and shows the overlay again.
                if (progress == 2) {
                    clearUploading()
                }
                if (progress == 3) {
                    Glide.with(this)
                        .load(path)
                        .into(requireView().findViewById<ImageView>(R.id.picture_iv))
                    requireView().findViewById<TextView>(R.id.demo_picture_iv).visibility = View.GONE

                    markUploading()
                }

                if (progress == 4) {
                    clearUploading()
                }
            })
        }


        val imageView =
            requireView().findViewById<ImageView>(R.id.top_iv_custom_photo)
        // The top margin is the shared topOffset plus the dp_25 dimension in pixels, for example
        // 80 + 75 = 155.
        imageView.setTopMargin(
            viewModel.topOffset + DimensionUtils.getDimenPx(R.dimen.dp_25)
        )
        requireView().findViewById<ImageView>(R.id.picture_iv)
            .setBottomMargin(DimensionUtils.getDimenPx(R.dimen.dp_17))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun confirmClick(originUrl: String, viewModel: VerifyAiBoyFriendViewModel) {
        requireView().findViewById<View>(R.id.confirm_button).setOnClickListener {
            // Each tap launches its own coroutine in the scope AppUtils returns for this view
            // model.
            AppUtils.getScope(viewModel).launch {
                markUploading()

                val result = try {
                    var bitmapUrl: String? = null
                    // When loadBitmap gives null nothing is uploaded, and the last create argument
                    // becomes an empty string.
                    viewModel.loadBitmap()?.also { bitmap ->
                        bitmapUrl = viewModel.uploadBitmap(bitmap)
                    }

                    val api = ServiceRegistry.get(AiBoyFriendApi::class.java)
                    api.loverCreate(
                        viewModel.createType,
                        "",
                        "",
                        originUrl,
                        bitmapUrl ?: ""
                    )
                } catch (e: Exception) {
                    // The overlay is cleared on any failure. Cancellation is rethrown so it still
                    // propagates, while other exceptions end the click quietly.
                    clearUploading()
                    if (e is CancellationException) throw e
                    return@launch
                }
                clearUploading()

                // The view model changes only when ec is 0 and data is non-null. It then sets
                // lover, flags loverGenerated, and calls finishCreate in that order.
                if (result.ec == 0) {
                    result.data?.apply {
                        viewModel.lover = lover
                        viewModel.loverGenerated.value = true
                        viewModel.finishCreate()
                    }
                }
            }
        }
    }

    private fun changeConfirmButtonState(status: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.confirm_button).isClickable = status
        requireView().findViewById<RelativeLayout>(R.id.confirm_button).setBackgroundResource(
            if (status) {
                R.mipmap.meteor_btn_bg
            } else {
                R.mipmap.meteor_mix_result_no
            }
        )

        requireView().findViewById<ImageView>(R.id.confirm_like_btn).setImageResource(
            if (status) {
                R.mipmap.icon_lover_confirm_pass
            } else {
                R.mipmap.meteor_mix_like_default
            }
        )

        requireView().findViewById<LottieAnimationView>(R.id.confirm_pass_view).visibility =
            if (status) View.VISIBLE else View.GONE

        // Visibility follows the same flag, so the disabled background is applied while the button
        // is gone.
        requireView().findViewById<RelativeLayout>(R.id.confirm_button).visibility =
            if (status) View.VISIBLE else View.GONE
    }
}
