/*
 * Shows one dress entry for a chosen lover and lets the user submit it as a generation job, then
 * follows that job to its result. onViewCreated reads the dress and lover from JSON arguments and
 * fills in the author row, cover, optional video and avatars. It also wires the trigger button. A
 * tap may first get the owner's face URL from the shared config or an upload, then calls jobDress
 * and hands any returned job id to checkJobTask. checkJobTask polls checkJobInfo once a second and
 * updates the state label, trigger button and progress views. The companion map keeps job ids by
 * dress id, so a rebuilt view can resume polling. onDestroyView clears that map, releases the
 * player and unregisters the IChangeAIBoyFriend service.
 */
package com.syverio.aiboyfriend.view.fragment

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.AiBoyFriendInitializer
import com.syverio.aiboyfriend.view.dialog.BFCopyRightDialogFragment
import com.syverio.aiboyfriend.view.dialog.PortraitTortDialogFragment
import com.syverio.aiboyfriend.view.dialog.UploadSelfPictureDialogFragment
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.base.dialog.MeteorOptionDialogFragment
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.aiboyfriend.IChangeAIBoyFriend
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.zenmerex.router.removeServer
import com.zenmerex.router.scheme.SchemeDispatcher
import app.util.ResourceUtils as DimensionUtils
import app.util.AppUtils
import app.image2.ImageLoader as GlideApp
import app.image2.PlayerFactory
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.image2.VideoPlayer
import app.network.Http as ServiceRegistry
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.expandTouchArea
import unnamed.setRoundedCorners
import unnamed.setSize
import com.syverio.aiboyfriend.hideLoading
import com.syverio.aiboyfriend.showCandidateResult
import com.syverio.aiboyfriend.showLoading
import com.syverio.aiboyfriend.uploadSelfPicture
import com.syverio.aiboyfriend.verifyOwnerFace

class DressCompositeContentFragment : BaseTabOptionSimpleFragment(), IChangeAIBoyFriend {
    /**
     * Stays null until onViewCreated parses the arguments; missing or empty JSON also leaves it
     * null.
     */
    var dress: AiBoyFriendApi.Dress? = null
    var lover: IAiBoyFriend.Lover? = null
    var videoPlayer: VideoPlayer? = null
    /**
     * Set to true once checkJobTask has finished polling.
     */
    private var jobChecked = false
    /**
     * True only when the dress has a non-empty video_url; it gates the pause and resume handling
     * in onPause, onResume and the container click.
     */
    private var hasVideo = false
    /**
     * Only created for couple dresses; it is passed to confirmGenerateAvatarToServer so a newly
     * uploaded face replaces the picture shown here.
     */
    var selfAvatarView: ImageView? = null
    /**
     * Passed to uploadSelfPicture and verifyOwnerFace: codes 2 and 4 hide the loading indicator, 3
     * shows it, and any other code is ignored.
     */
    val onStateChanged: ((Int) -> Unit)? = {
        if (it == 2) {
            hideLoading()
        }
        if (it == 3) {
            showLoading()
        }
        if (it == 4) {
            hideLoading()
        }
    }
    /**
     * Shows the loading indicator when uploadSelfPicture reports a picked media item; hiding it is
     * left to onStateChanged.
     */
    private val onMediaSelected: ((LocalMedia) -> Unit)? = {
        showLoading()
    }

    companion object {
        /**
         * Lives in the companion object, so every instance shares it; the key is the dress_id, or
         * "" when the dress or its id is missing.
         */
        var jobIdByDressId = mutableMapOf<String, String>()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_composite_dress_content
    }

    /**
     * Writes the URL into the "ai" object of the cached config in place, so later getOwnerFaceUrl
     * calls return it. If the config is not a JsonObject or "ai" is not an object, nothing is
     * stored. The LiveData value is mutated rather than replaced, so observers are not notified.
     */
    private fun updateOwnerFaceUrl(faceUrl: String) {
        var adjective =
            AdjectiveInitiator.configLiveData.value as? JsonObject
        if (adjective != null && adjective.keySet()
                .contains("ai")
        ) {
            (adjective.get("ai") as? JsonObject)?.addProperty(
                "owner_face_url",
                faceUrl
            )
        }
    }

    /**
     * Returns "" when the user picks NONE in the dialog. Callers test with isNullOrEmpty, so ""
     * and a null upload result both mean no picture.
     */
    private suspend fun generateAvatarUrl(): String? {
        var action = UploadSelfPictureDialogFragment.showAndAwait(this@DressCompositeContentFragment.childFragmentManager)
        if (action == UploadSelfPictureDialogFragment.UploadAction.NONE) {
            return ""
        }
        var avatarUrl = this@DressCompositeContentFragment.viewModel.uploadSelfPicture(this@DressCompositeContentFragment.childFragmentManager, onStateChanged, onMediaSelected, true)
        return avatarUrl
    }

    /**
     * Returns "" when no picture was uploaded. On success it shows the picture in avatarView and
     * saves it to the config, so the next trigger tap skips the upload.
     */
    private suspend fun confirmGenerateAvatarToServer(avatarView: ImageView?): String {
        var avatarUrl = generateAvatarUrl()
        if (avatarUrl.isNullOrEmpty()) {
            return ""
        }
        if (avatarView != null) {
            loadImageInto(avatarUrl, avatarView)
        }
        updateOwnerFaceUrl(avatarUrl)
        return avatarUrl
    }

    /**
     * Does nothing while the fragment has no activity; otherwise it loads the image with corners
     * rounded by dp_22.
     */
    private fun loadImageInto(url: String, imageView: ImageView) {
        this@DressCompositeContentFragment.activity?.let { ctx ->
            GlideApp.with(ctx)
                .load(url)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(DimensionUtils.getDimen(R.dimen.dp_22))
                    )
                ).into(imageView)
        }
    }

    /**
     * Loading starts at once, before the view is added to any layout.
     */
    private fun createAvatarView(avatarUrl: String): ImageView {
        return ImageView(activity).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            loadImageInto(avatarUrl, this)
        }
    }

    /**
     * Lays a copy of the cover image over the cover and shrinks it toward the task state
     * container, then hides it 500 ms after the last frame. Example: a 300x400 cover gives ratio
     * 0.75. A 150-wide state container gives a target height of 200 and a scale factor wp =
     * 150/300 = 0.5, so the overlay scales from 1.0 to 0.5.
     */
    private suspend fun showMakingAnimation() {
        var taskStateTv = findViewById<TextView>(R.id.task_state_tv)
        taskStateTv?.visibility = View.VISIBLE
        (taskStateTv?.parent as View).background = DimensionUtils.getDrawable(R.drawable.bg_f8acdb_r15)
        taskStateTv?.text = "制作中"
        var coverArea = Rect()
        var taskStateArea = Rect()
        // getDrawingRect gives the cover's size in its own coordinates, while getHitRect gives the
        // container's bounds in its parent; both feed the overlay's size, margins and pivot.
        requireView().findViewById<ImageView>(R.id.cover_iv).getDrawingRect(coverArea)
        requireView().findViewById<RelativeLayout>(R.id.task_state_container)
            .getHitRect(taskStateArea)
        var addItemView = addCoverOverlay(coverArea, requireView().findViewById<ImageView>(R.id.cover_iv).drawable)
        // Width-to-height ratio of the cover, used to keep the shrunken overlay's proportions.
        var coverSize = coverArea.width().toFloat() * 1.0F / coverArea.height()
        var targetHeight = taskStateArea.width().toInt() / coverSize
        var targetRect =
            Rect(
                taskStateArea.left,
                taskStateArea.bottom,
                taskStateArea.right,
                (taskStateArea.bottom + targetHeight).toInt()
            )
        // Final scale: the target width divided by the cover width.
        var wp = targetRect.width().toFloat() * 1.0F / coverArea.width()

        val offset = DimensionUtils.getDimen(R.dimen.dp_20)
        ValueAnimator.ofFloat(1.0f, wp).apply {

            // The pivot is set on the overlay once before start, at the target centre shifted by
            // dp_20 on both axes.
            addItemView?.pivotX = targetRect.centerX().toFloat() + offset
            addItemView?.pivotY = taskStateArea.centerY().toFloat() + offset
            duration = 300L
            interpolator = AccelerateInterpolator()
            addUpdateListener {
                // Stops the animation if the fragment is detached mid-run, so no later frame
                // touches its views.
                if (!isAdded) {
                    it.removeAllUpdateListeners()
                    it.cancel()
                    return@addUpdateListener
                }
                val scale = it.animatedValue as Float
                addItemView?.scaleX = scale
                addItemView?.scaleY = scale
                // On the last frame the listeners are removed so this block runs once. The overlay
                // is only set to GONE and stays in the hierarchy.
                if (it.animatedFraction == 1f) {
                    removeAllUpdateListeners()
                    AppUtils.scope(viewModel).launch {
                        delay(500L)
                        addItemView?.visibility = View.GONE
                    }
                }
            }
        }.start()
    }

    /**
     * Builds a container whose size and margins copy rect inside dress_info_container. The
     * bordered frame is added after the image, so it draws on top of it.
     */
    private fun addCoverOverlay(rect: Rect, drawable: Drawable?): View {
        val container = RelativeLayout(activity).apply {
            val compositeFrame = RelativeLayout(activity).apply {
                setBackgroundResource(R.drawable.bg_00000000_border_ffffff)
            }
            val coverImageView = ImageView(activity)
            addView(coverImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(compositeFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            coverImageView.setImageDrawable(drawable)
        }
        val container_lp = RelativeLayout.LayoutParams(rect.width(), rect.height()).apply {
            topMargin = rect.top
            leftMargin = rect.left
        }
        requireView().findViewById<RelativeLayout>(R.id.dress_info_container)
            .addView(container, container_lp)
        return container
    }

    /**
     * Any lover change reported through the registered service closes the host activity, whatever
     * lover is passed.
     */
    override fun changeAIBF(lover: IAiBoyFriend.Lover?) {
        this.activity?.finish()
    }

    /**
     * Only runs when the dress has a video_url. Every player call is skipped while videoPlayer is
     * still null. The cover is hidden once the progress value's second part is above 0.
     */
    override fun loadData() {
        dress?.video_url?.let {
            videoPlayer?.setScaleType(ImageView.ScaleType.FIT_CENTER)
            videoPlayer?.play(it)
            videoPlayer?.progress()?.observe(this@DressCompositeContentFragment,
                Observer {
                    if (it.second.toFloat() > 0) {
                        requireView().findViewById<ImageView>(R.id.cover_iv).setVisibility(View.GONE)
                    }
                })
        }
    }

    override fun initView(view: View) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key gives the default "", which Gson parses to null.
        dress = Gson().fromJson(arguments?.getString("key_dress", ""), AiBoyFriendApi.Dress::class.java)
        lover = Gson().fromJson(arguments?.getString("key_lover", ""), IAiBoyFriend.Lover::class.java)
        hasVideo = !dress?.video_url.isNullOrEmpty()

        GlideApp.with(this).load(dress?.author?.avatar_thumb).circleCrop()
            .into(requireView().findViewById<ImageView>(R.id.author_avatar_iv))
        val requireView = requireView()
        requireView.findViewById<TextView>(R.id.author_name_tv).text = dress?.author?.nickname
        requireView().findViewById<LinearLayout>(R.id.author_info_ll).setOnClickListener {
            dress?.author?.uid?.let {
                this.loadServer(IUserInfo::class.java).skipPage(it)
            }
        }

        var titleTV = requireView().findViewById<TextView>(R.id.title_tv)
        titleTV.text = dress?.title

        // The player is attached only if video_container_fl is found.
        videoPlayer = PlayerFactory.Builder().build(null).also {
            requireView().findViewById<RelativeLayout>(R.id.video_container_fl)?.let { parent ->
                it.attach(parent)
            }
        }
        GlideApp.with(this).load(dress?.cover_url)
            .into(requireView().findViewById<ImageView>(R.id.cover_iv))
        if (dress?.image_url != null) {
            GlideApp.with(this).load(dress?.image_url)
                .into(requireView().findViewById<ImageView>(R.id.source_picture_iv))
        }

        // Couple dresses need a face URL, taken from the config or else uploaded; the tap stops if
        // none results. Error code 900004 opens the portrait dialog with the message. Code 0 runs
        // the animation and the tips popup. showAmountToast suspends for about two seconds, so
        // polling starts only after the popup closes. Any returned job id is stored and polled.
        requireView().findViewById<ImageView>(R.id.dress_trigger_btn).setOnClickListener {
            AppUtils.scope(viewModel).launch {
                var ownerFaceUrl : String? = null
                // A couple dress needs the owner's face picture
                if (dress?.is_cp == true) {
                    ownerFaceUrl = getOwnerFaceUrl()
                    if (ownerFaceUrl.isNullOrEmpty()) {
                        ownerFaceUrl = confirmGenerateAvatarToServer(selfAvatarView)
                    }

                    if (ownerFaceUrl.isNullOrEmpty()) return@launch
                }
                var result = ServiceRegistry.create(AiBoyFriendApi::class.java).jobDress(
                    lover!!.lover_id,
                    dress!!.dress_id,
                    ownerFaceUrl ?: ""
                )

                if (result.ec == 900004) {
                    showPortraitDialog(result.em.orEmpty())
                    return@launch
                }

                if (result.ec == 0) {
                    showMakingAnimation()
                    var tips = result.data?.tips
                    if (tips != null) {
                        showAmountToast(tips)
                    }
                }

                var jobId = result.data?.job_id
                if (jobId != null) {
                    // jobInfo is cleared so checkJobTask polls the new job instead of stopping on
                    // an older finished result.
                    jobIdByDressId[dress?.dress_id ?: ""] = jobId
                    jobInfo = null
                    checkJobTask(jobId)
                }
            }
        }

        // Resumes polling a job stored for this dress, with autoJump off, so the result is not
        // opened on its own.
        jobIdByDressId[dress?.dress_id ?: ""]?.let {
            AppUtils.scope(viewModel).launch {
                checkJobTask(it, false)
            }
        }

        // Both avatars are dp_44 squares. In the couple case the self avatar's -dp_12 margin
        // overlaps the lover avatar, so 44 + 44 - 12 = 76 dp fits the 77 dp container.
        var avaterSize = DimensionUtils.getDimen(R.dimen.dp_44)
        val lp = LinearLayout.LayoutParams(avaterSize, avaterSize)
        var avatarView = createAvatarView(lover?.avatar_url ?: "")
        if (dress?.is_cp == false) {
            lp.leftMargin = DimensionUtils.getDimen(R.dimen.dp_5)
        }
        avatarView.setOnClickListener {
            lover?.lover_info_goto?.let {
                SchemeDispatcher.dispatch(it)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.avatar_container)
            .addView(avatarView, lp)


        if (dress?.is_cp == true) {
            var avatarContainer = requireView().findViewById<LinearLayout>(R.id.avatar_container)
            avatarContainer.setSize(DimensionUtils.getDimen(R.dimen.dp_77).toFloat(), DimensionUtils.getDimen(R.dimen.dp_44).toFloat())
            val selfLp = LinearLayout.LayoutParams(avaterSize, avaterSize)
            // Falls back to the current account's avatar thumbnail when the config holds no face
            // URL.
            var ownerFaceUrl = getOwnerFaceUrl() ?: loadServer(IAccount::class.java).fetchCurUser().value?.avatar_thumb
            selfAvatarView = createAvatarView(ownerFaceUrl ?: "")
            selfAvatarView?.bringToFront()
            selfLp.leftMargin = -DimensionUtils.getDimen(R.dimen.dp_12)
            requireView().findViewById<LinearLayout>(R.id.avatar_container)
                .addView(selfAvatarView, selfLp)

            // With no face URL in the config the tap starts an upload. Otherwise it verifies the
            // stored face, and a "-1" result starts an upload again.
            selfAvatarView?.setOnClickListener {
                AppUtils.scope(viewModel).launch {
                    ownerFaceUrl = getOwnerFaceUrl()
                    if (ownerFaceUrl.isNullOrEmpty()) {
                         confirmGenerateAvatarToServer(selfAvatarView)
                        return@launch
                    }
                    showLoading()
                    var faceResult = viewModel.verifyOwnerFace(ownerFaceUrl!!, childFragmentManager, isAutoCheck = true, onStateChanged = onStateChanged)
                    if (faceResult == "-1")  {
                        confirmGenerateAvatarToServer(selfAvatarView)
                    }
                }
            }
        }

        // Enlarges the back button's touch area by dp_10.
        requireView().findViewById<View>(R.id.back_btn).expandTouchArea(DimensionUtils.getDimen(R.dimen.dp_10))
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            activity?.finish()
        }

        // Unregistered in onDestroyView; changeAIBF is called through this registration.
        this.registeServer(IChangeAIBoyFriend::class.java, this)

        requireView().findViewById<ImageView>(R.id.share_btn).setOnClickListener {
            MeteorOptionDialogFragment.showDefault(childFragmentManager) { it ->
                if (it.code == MeteorOptionDialogFragment.OptionType.COPY_RIGHT.value) {
                    BFCopyRightDialogFragment.showDefault(childFragmentManager)
                }
            }
        }
        // A tap on the dress area pauses the video and shows the play button; onPause sends the
        // same tap through performClick.
        if (hasVideo) {
            requireView().findViewById<RelativeLayout>(R.id.dress_info_container)
                .setOnClickListener {
                    videoPlayer?.pause()
                    requireView().findViewById<ImageView>(R.id.video_display_control_btn)
                        .setVisibility(View.VISIBLE)
                }
        }

        // Resumes playback and hides the play button itself; onResume reuses this through
        // performClick.
        requireView().findViewById<ImageView>(R.id.video_display_control_btn)
            .setOnClickListener {
                videoPlayer?.resume()
                it.visibility = View.GONE
            }

        requireView().findViewById<FrameLayout>(R.id.task_state_complete_container).setRoundedCorners(
            DimensionUtils.getDimen(R.dimen.dp_15)
        )
    }


     /**
      * Shows a popup near the bottom of the window, lifted by dp_230, and keeps it for about two
      * seconds. It is kept in tipPopup so onDetach can dismiss it if the fragment leaves before
      * the delay ends.
      */
     suspend fun showAmountToast(toast: String) {
        var popWidth = DimensionUtils.getDimen(R.dimen.dp_327)
        var popHeight = DimensionUtils.getDimen(R.dimen.dp_55)
        var padding = DimensionUtils.getDimen(R.dimen.dp_53)
        var popupView = TextView(activity).also {
            it.gravity = Gravity.CENTER
            it.text = toast
            it.setLineSpacing(0f, 1.1f)
            it.textSize = 16f
            it.setPadding(padding, 0, padding, 0)
            it.setTextColor(Color.WHITE)
        }

         this@DressCompositeContentFragment.tipPopup = PopupWindow(popupView, popWidth, popHeight).apply {
             setBackgroundDrawable(DimensionUtils.getDrawable(R.drawable.bg_fe97c2_f8acdb))
             var parent = requireView().findViewById<RelativeLayout>(R.id.dress_info_container)
             var offsetY = DimensionUtils.getDimen(R.dimen.dp_230)
             showAtLocation(
                 parent,
                 Gravity.BOTTOM,
                 0,
                 offsetY
             )
         }
        delay(2000)
        tipPopup?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Dismisses a tips popup that is still showing, so it does not outlive the fragment.
     */
    override fun onDetach() {
        super.onDetach()
        tipPopup?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    private var tipPopup: PopupWindow? = null

    /**
     * Last polling response; null means not fetched yet for the current job.
     */
    var jobInfo: BaseModel<AiBoyFriendApi.V1AiJobInfoResult>? = null

    private fun openScheme(url:String?) {
        url?.let {
            SchemeDispatcher.dispatch(it)
        }

    }

    /**
     * Polls until done is no longer false. A response with no data or job makes done null, which
     * ends the loop just as true does. If jobInfo already holds a finished job, the loop is
     * skipped and only the jump step runs.
     */
    private suspend fun checkJobTask(jobId: String?, autoJump: Boolean = true) {
        if (jobId.isNullOrEmpty()) return
        if (jobInfo == null || jobInfo?.data?.job?.done == false) {
            // Poll the job state every second until the job is done
            do {
                jobInfo = ServiceRegistry.create(AiBoyFriendApi::class.java).checkJobInfo(jobId)
                var tips = jobInfo?.data?.job?.tips
                var stateTV = findViewById<TextView>(R.id.task_state_tv)
                // Re-set on each round, so a tap opens the tips of the latest response as a
                // scheme.
                stateTV?.setOnClickListener {
                    openScheme(tips)
                }
                stateTV?.visibility = View.VISIBLE
                stateTV?.let { tv ->
                    tv.text = when (jobInfo?.data?.job?.state) {
                        1 -> {
                            findViewById<View>(R.id.dress_trigger_btn)?.isClickable = false
                            "排队中"
                        }

                        2 -> {
                            requireView().findViewById<FrameLayout>(R.id.task_state_complete_container)
                                .visibility = View.VISIBLE
                            findViewById<View>(R.id.dress_trigger_btn)?.isClickable = false
                            startMakingAnimation()
                            "制作中"
                        }

                        8 -> {
                            findViewById<View>(R.id.dress_trigger_btn)?.isClickable = true
                             "生成失败"
                        }

                       4 -> {
                            findViewById<View>(R.id.dress_trigger_btn)?.isClickable = false
                            tv.setOnClickListener {
                                var result =
                                    jobInfo?.data?.job?.candidates?.firstOrNull()
                                val currentLover = lover
                                val application = activity?.application
                                if (result != null && currentLover != null && application != null) {
                                    showCandidateResult(
                                        application,
                                        result,
                                        currentLover
                                    )
                                }
                            }
                            requireView().findViewById<FrameLayout>(R.id.task_state_complete_container)
                                .setPadding(0, 0, 0, 0)
                            requireView().findViewById<FrameLayout>(R.id.task_state_complete_container)
                                .visibility = View.VISIBLE
                            "已完成"
                        }

                        else -> {
                            tv.visibility = View.GONE
                            ""
                        }
                    }
                }
                // The wait between requests; the loop has no attempt limit.
                delay(1000)
            } while (jobInfo == null || jobInfo?.data?.job?.done == false)
        }
        jobChecked = true
        // Only opens the first candidate when the polling began from a tap and the fragment is
        // visible.
        if (autoJump && isVisible) {
            jobInfo?.data?.job?.candidates?.firstOrNull()?.let { candidate ->
                lover?.let { currentLover ->
                    activity?.application?.let { application ->
                        showCandidateResult(
                            application,
                            candidate,
                            currentLover
                        )
                    }
                }
            }
        }
    }

    /**
     * Clears the whole shared map, so stored jobs for every dress are forgotten, not just this
     * one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.removeServer(IChangeAIBoyFriend::class.java, this)
        videoPlayer?.apply {
            pause()
            release()
        }
        jobIdByDressId.clear()
    }

    /**
     * Sends a tap to the dress area so playback pauses and the play button shows.
     */
    override fun onPause() {
        super.onPause()
        if (hasVideo) {
            requireView().findViewById<RelativeLayout>(R.id.dress_info_container).performClick()
        }
    }

    /**
     * Sends a tap to the play button so playback resumes and the button hides.
     */
    override fun onResume() {
        super.onResume()
        if (hasVideo) {
            requireView().findViewById<ImageView>(R.id.video_display_control_btn).performClick()
        }
    }

    /**
     * Set on the first padding step; later calls then return early, so the bar animates once per
     * instance.
     */
    var compositeFinished = false
    /**
     * Shrinks the container's right padding in three 300 ms steps. Example: a width of 400 gives
     * 300, 200 and 100. It stops early once padding is 0, which state 4 sets.
     */
    private fun startMakingAnimation() {
        AppUtils.scope(viewModel).launch {
            if (compositeFinished) return@launch
            var completeContainer = requireView().findViewById<FrameLayout>(R.id.task_state_complete_container)
            var width = completeContainer.layoutParams.width

            var finishLimitCount = 3
            for (i in 0 until finishLimitCount) {
                delay(300L)
                if (requireView().findViewById<FrameLayout>(R.id.task_state_complete_container).paddingRight == 0) {
                    break
                }
                compositeFinished = true
                var paddingRight = ((finishLimitCount - i) * (width.toFloat() / (finishLimitCount + 1))).toInt()
                requireView().findViewById<FrameLayout>(R.id.task_state_complete_container)
                    .setPadding(0, 0, paddingRight, 0)
            }
        }
    }

    /**
     * Returns ai.owner_face_url from the cached config. It returns null when the config or "ai" is
     * not an object, or when the value is missing, not a primitive, or empty.
     */
    private fun getOwnerFaceUrl(): String? {
        var adjective =
            AdjectiveInitiator.configLiveData.value as? JsonObject
        if (adjective != null && adjective.keySet()
                .contains("ai")
        ) {
            val aiJson = adjective.get("ai")
            if (aiJson is JsonObject) {
                val ownerFaceUrl: String? = aiJson.get("owner_face_url")?.takeIf { it.isJsonPrimitive }?.asString
                return ownerFaceUrl.takeIf { !it.isNullOrEmpty() }
            }
        }
        return null
    }

    /**
     * For CREATE, it generates a new lover when isCanCreateNewBF allows it. A returned lover with
     * state 1 is posted to createBFLiveData, and the activities of all registered fragments are
     * finished. CHANGE opens AIBFCreateOrSelectFragment, and other choices do nothing.
     */
    private fun showPortraitDialog(portraitUrl: String) {
        PortraitTortDialogFragment.modify(childFragmentManager, portraitUrl) {
            when(it) {
                PortraitTortDialogFragment.ChoiceResult.CREATE -> {
                    AppUtils.scope(viewModel).launch {
                        var canCreate = AiBoyFriendInitializer.isCanCreateNewBF()
                        if (canCreate) {
                            AiBoyFriendInitializer.generateAiBoyFriend { lover ->
                                if (lover != null && lover.state == 1) {
                                    this@launch.loadServer(IAiBoyFriend::class.java).createBFLiveData()
                                        .postValue(lover)
                                    AiBoyFriendInitializer.fragments.forEach {
                                        it.activity?.finish()
                                    }
                                }
                            }
                        }
                    }
                }
                PortraitTortDialogFragment.ChoiceResult.CHANGE -> {
                    AIBFCreateOrSelectFragment.start()
                }

                else ->{}
            }
        }
    }
}
