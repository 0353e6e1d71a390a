/*
 * Drives a screen where the user picks two photos, asks the server to merge them, shows the merged
 * image and then creates a lover from it. Picks land in faceUrl and targetUrl through
 * PhotoPickClickListener, the merge button's job fills mixImageState, and GenerateClickListener
 * later calls createLover with that result. refreshPage redraws everything from those three fields
 * and mirrors them into CacheManager, so loadData can restore an unfinished session on the next
 * visit. Almost every step calls requireView, so these methods only work while the fragment's view
 * exists.
 */
package com.syverio.aiboyfriend.view.fragment

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.BaseTabOptionSimpleFragment
import app.image2.UserStore as CacheManager
import app.image2.ImageLoader as GlideApp
import app.network.Http as ServiceRegistry
import androidx.lifecycle.viewModelScope
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import app.util.ResourceUtils as DimensionUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.syverio.aiboyfriend.saveImage

class GenerateAiBoyFriendByMultiPhotoFragment : BaseTabOptionSimpleFragment() {

    /**
     * Photo URLs for the left and right slots. A null or empty value means the slot has no photo,
     * and while either slot is empty the merge button is not turned on.
     */
    var faceUrl: String? = null
    var targetUrl: String? = null
    /**
     * Result of the merge job. loadData always leaves it non-null, either restored from the cached
     * JSON or created empty.
     */
    var mixImageState: MixImageState? = null
    /**
     * retryCount counts failed loads of the merged image over the fragment's whole life. Retries
     * continue while it is at most maxRetry, so up to 11 retries follow the first failure.
     */
    val maxRetry = 10
    var retryCount = 0

    /**
     * Stored with Gson under the cache key imageUrl. isDone becomes true when the merge job
     * succeeds and goes back to false when a slot is cleared through result code 4.
     */
    class MixImageState {
        var imageUrl: String? = null
        var isDone: Boolean = false
    }

    /**
     * Switches the merge button between its ready background and text and a transparent inactive
     * look. Setting isClickable to false stops taps from reaching its listener.
     */
    private fun updateConfirmButton(isReady: Boolean) {
        requireView().findViewById<TextView>(R.id.confirm_composite_btn).background = if (isReady) {
            DimensionUtils.getDrawable(R.mipmap.meteor_ai_bf_btn_bg)
        } else {
            DimensionUtils.getDrawable(R.drawable.bg_00000000)
        }
        requireView().findViewById<TextView>(R.id.confirm_composite_btn).text = if (isReady) {
            "开始融合"
        } else {
            "融合结果"
        }
        requireView().findViewById<TextView>(R.id.confirm_composite_btn).isClickable = isReady
    }

    /**
     * Does the same for the generate button and also shows the confirm_pass_view overlay only when
     * the button is ready.
     */
    private fun updateGenerateButton(isReady: Boolean) {
        if (isReady) {
            requireView().findViewById<TextView>(R.id.generate_tv).setTextColor(Color.parseColor("#2C2C5F"))
            requireView().findViewById<TextView>(R.id.generate_tv)
                .setBackgroundResource(R.mipmap.meteor_btn_bg)
            requireView().findViewById<TextView>(R.id.generate_tv)
                .setCompoundDrawables(
                    DimensionUtils.getDrawable(R.mipmap.icon_lover_confirm_pass).also {
                        // setCompoundDrawables draws nothing unless the drawable has bounds, so
                        // the icon is given a size of 28 by 25 dp here.
                        it.setBounds(
                            0,
                            0,
                            DimensionUtils.getDimenPx(R.dimen.dp_28),
                            DimensionUtils.getDimenPx(R.dimen.dp_25)
                        )
                    },
                    null,
                    null,
                    null
                )
        } else {
            requireView().findViewById<TextView>(R.id.generate_tv).setTextColor(Color.WHITE)
            requireView().findViewById<TextView>(R.id.generate_tv)
                .setBackgroundResource(R.mipmap.meteor_mix_result_no)
            requireView().findViewById<TextView>(R.id.generate_tv)
                .setCompoundDrawables(
                    DimensionUtils.getDrawable(R.mipmap.meteor_mix_like_default).also {
                        it.setBounds(
                            0,
                            0,
                            DimensionUtils.getDimenPx(R.dimen.dp_28),
                            DimensionUtils.getDimenPx(R.dimen.dp_25)
                        )
                    },
                    null,
                    null,
                    null
                )
        }
        requireView().findViewById<TextView>(R.id.generate_tv).isClickable = isReady
        view?.findViewById<View>(R.id.confirm_pass_view)?.isVisible = isReady
    }

    /**
     * Rebuilds the screen from the fields. It first resets both buttons and the result image and
     * clears the three cache keys, then restores each part that still has data. Example: with both
     * URLs set and a result whose isDone is true, it ends with the merge button off and the
     * generate button on. With isDone false, merge is on and generate is off.
     */
    fun refreshPage() {
        updateConfirmButton(false)
        updateGenerateButton(false)
        requireView().findViewById<ImageView>(R.id.iv_mix_result).setImageResource(R.mipmap.icon_placeholder_mulit_result)
        // The cache is cleared before it is rewritten, so a slot emptied since the last refresh
        // does not stay in storage.
        CacheManager.get()?.remove("faceUrl")
        CacheManager.get()?.remove("targetUrl")
        CacheManager.get()?.remove("imageUrl")

        // 左侧图片页面逻辑刷新
        faceUrl?.takeIf { it.isNotEmpty() }?.run {
            requireView().findViewById<TextView>(R.id.tv_mix_left).text = "重新上传"
            requireView().findViewById<TextView>(R.id.demo_picture_left_iv).isVisible = false
            // Inside run, this refers to the URL string, so the fragment is named explicitly to
            // give Glide its lifecycle.
            GlideApp.with(this@GenerateAiBoyFriendByMultiPhotoFragment).load(this).into(requireView().findViewById<ImageView>(R.id.iv_mix_left))
            CacheManager.get()?.putString("faceUrl", faceUrl)
        }
        // 右侧图片页面逻辑刷新
        targetUrl?.takeIf { it.isNotEmpty() }?.run {
            requireView().findViewById<TextView>(R.id.tv_mix_right).text = "重新上传"
            requireView().findViewById<TextView>(R.id.demo_picture_right_iv).isVisible = false
            GlideApp.with(this@GenerateAiBoyFriendByMultiPhotoFragment).load(this).into(requireView().findViewById<ImageView>(R.id.iv_mix_right))
            CacheManager.get()?.putString("targetUrl", targetUrl)
        }
        // 融合按钮是否可用逻辑刷新
        val isTwoPicSelected = !targetUrl.isNullOrEmpty() && !faceUrl.isNullOrEmpty()
        if (isTwoPicSelected) {
            updateConfirmButton(true)
        }
        // 融合结果按钮逻辑刷新
        mixImageState?.apply {
            // A stored result overrides the merge button. Once isDone is true, merge goes back to
            // inactive and generate becomes available.
            if (imageUrl.isNullOrEmpty().not()) {
                updateConfirmButton(isDone.not())
                updateGenerateButton(isDone)
                // 加载图片
                loadCompositedImageUrl()
                // The whole state is saved as JSON so that loadData can restore both the URL and
                // isDone.
                CacheManager.get()?.putString("imageUrl", Gson().toJson(mixImageState))
            }
        }
    }

    private fun createInputClick(verifyViewModel: VerifyAiBoyFriendViewModel, isLeft: Boolean) =
        PhotoPickClickListener(this, verifyViewModel,  isLeft)

    override fun getLayoutId() = R.layout.fragment_generate_ai_boy_friend_by_multi_photo

    override fun initView(view: View) {
    }

    /**
     * Restores the last session from the cache, attaches every click listener and calls
     * refreshPage last. The order matters because setOnClickListener makes a view clickable, and
     * refreshPage then sets each button's clickability to match the data.
     */
    override fun loadData() {
        faceUrl = CacheManager.get()?.getString("faceUrl", "")
        targetUrl = CacheManager.get()?.getString("targetUrl", "")
        mixImageState = CacheManager.get()?.getString("imageUrl", "")?.run {
            Gson().fromJson(this, MixImageState::class.java)
        }
        if (mixImageState == null) {
            mixImageState = MixImageState()
        }
        // The view model is scoped to the activity, so coroutines launched in its scope keep
        // running after this fragment's view is gone.
        val verifyViewModel = ViewModelProvider(activity!!).get(VerifyAiBoyFriendViewModel::class.java)
        requireView().findViewById<ImageView>(R.id.iv_mix_left)?.setOnClickListener(createInputClick(verifyViewModel, true))
        requireView().findViewById<ImageView>(R.id.iv_mix_right)?.setOnClickListener(createInputClick(verifyViewModel, false))
        requireView().findViewById<TextView>(R.id.top_view_multi_photo).apply {
            // Width example: with screenWidth at 1080 px and dp_16 resolving to 48 px, the top
            // view becomes 1032 px wide.
            layoutParams = layoutParams.apply { width = verifyViewModel.screenWidth - DimensionUtils.getDimenPx(R.dimen.dp_16) }
        }
        requireView().findViewById<TextView>(R.id.confirm_composite_btn).setOnClickListener {
            // Any exception, including one raised by the !! on a null URL, ends the attempt
            // without changing state or UI.
            verifyViewModel.viewModelScope.launch {
                val api = ServiceRegistry.GsonHolder.service(AiBoyFriendApi::class.java)
                val result = try {
                    api.createJobByMultiPhoto(faceUrl!!, targetUrl!!)
                } catch (e: Exception) {
                    return@launch
                }
                // Only an ec of 0 together with data counts as success. Any other response leaves
                // the screen unchanged.
                if (result.ec == 0) {
                    result.data?.let {
                        mixImageState?.imageUrl = it.image_url
                        mixImageState?.isDone = true
                        // The view may have been destroyed while the request ran, and refreshPage
                        // needs it, so the refresh is skipped in that case. The new state stays in
                        // mixImageState either way.
                        if (view != null) refreshPage()
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.generate_tv).setOnClickListener(GenerateClickListener(this, verifyViewModel))
        // Tapping the result card saves the merged image through the application context. Nothing
        // happens before a result URL exists.
        requireView().findViewById<CardView>(R.id.cd_mix_result).setOnClickListener {
            mixImageState?.imageUrl?.let { url ->
                activity?.application?.let {
                    it.saveImage(url)
                }
            }
        }
        refreshPage()
    }

    /**
     * Loads mixImageState.imageUrl into the result view. After a failure it schedules another
     * attempt 200 ms later while retryCount is within maxRetry. Returning false in both callbacks
     * lets Glide finish the request on the target as usual.
     */
    private fun loadCompositedImageUrl() {
        GlideApp.with(this)
                .load(mixImageState?.imageUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (retryCount <= maxRetry) {
                            retryCount++
                            viewModel.viewModelScope.launch {
                                delay(200)
                                loadCompositedImageUrl()
                            }
                        }
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                }).into(requireView().findViewById<ImageView>(R.id.iv_mix_result))

    }

    /**
     * Creates the lover on the server from the uploaded face URL and the merged image URL. On ec 0
     * with data, it stores the lover in the view model, sets loverGenerated, calls finishCreate
     * and removes the cached session so the next visit starts empty. It returns true only when ec
     * is nonzero. Network exceptions propagate to the caller's coroutine.
     */
    suspend fun createLover(
        verifyViewModel: VerifyAiBoyFriendViewModel,
        faceUrl: String,
        targetUimageUrl: String
    ): Boolean {

        val api = ServiceRegistry.GsonHolder.service(AiBoyFriendApi::class.java)

        val response = api.loverCreate(
            type = verifyViewModel.createType,
            title = "",
            voice = "",
            target_image_url = targetUimageUrl,
            face_url = faceUrl
        )
        if (response.ec != 0) {
            return true
        }
        response.data?.run {
            verifyViewModel.lover = this.lover
            verifyViewModel.loverGenerated.value = true
            verifyViewModel.finishCreate()
            CacheManager.get()?.remove("faceUrl")
            CacheManager.get()?.remove("targetUrl")
            CacheManager.get()?.remove("imageUrl")
        }
        return false
    }
}
