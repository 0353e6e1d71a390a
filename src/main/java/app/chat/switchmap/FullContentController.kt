/*
 * Binds one image or video post as a full-screen list cell with an author row, a topic-linked
 * description, comment, collect, like and follow buttons, and a barrage layer with its own text
 * input. onBind wires the views and registers observers on app-wide LiveData, and onUnbind removes
 * those observers and forces the DISAPPEARTOTAL exposure state. The PlayerControl callbacks start
 * and stop barrages, swap the keyboard helper and forward to the ItemPresenter. Display mode and
 * barrage trigger state are kept in companion fields, so a choice made on one cell is applied to
 * the next cell that appears.
 */
package app.chat.switchmap

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.gson.Gson
import com.luck.picture.lib.view.ProgressCircle
import com.zenmerex.adventive.BuriedPointULManager
import com.zenmerex.adventive.barrage.Author as BarrageAuthor
import com.zenmerex.adventive.barrage.BarrageEntity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.activity.H5InfoActivity
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.activity.TopicDetailsCommonActivity
import com.zenmerex.handsome.view.activity.UserDetailActivity
import com.zenmerex.handsome.view.dialog.BarrageDeleteAndReportDialog
import com.zenmerex.handsome.view.dialog.CommentContentDialogFragment
import com.zenmerex.handsome.view.dialog.SimilarContentDialogFragment
import com.zenmerex.handsome.view.fragment.SimilarContentFragment
import com.zenmerex.handsome.view.widget.BarrageSendTrigger
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.collection.IFollowHandler
import com.zenmerex.router.content.Lists
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.ui.SpannableFoldTextView
import app.account.binding.requireLogin
import app.analytics.GrowingIoHelper
import app.barrage.BarrageBuilder
import app.barrage.BarrageControl
import app.barrage.DefaultBarrageView
import app.image2.ImageLoader
import app.keyboard.KeyboardVisibilityHelper
import app.list.BaseCellModel
import app.navigation.ActivityUtils
import app.network.Http
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.content.label.MainActivityViewModel
import app.chat.switchmap.edit.ItemPresenter
import app.chat.switchmap.ExposureTracker as PlayerControl
import app.layout.binding.MediaViewerBinding
import app.sections.span.CenteredImageSpan as CenterImageSpan
import app.util.AppContextHolder
import app.util.DateUtils2
import app.util.DoubleClickListener
import app.util.ResourceUtils as UIUtils
import app.image2.PlayerFactory
import app.image2.VideoPlayer
import java.util.ArrayList
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.util.Log
import com.zenmerex.router.content.Topic
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import unnamed.changeMarginBottom as setMarginBottom
import unnamed.changeMarginTop as setMarginTop
import unnamed.setSize

/**
 * Desc: 图文内容详情
 */
class FullContentController @JvmOverloads constructor(
    val content: Lists,
    val contentController: ItemPresenter,
    val isStandalone: Boolean = false,
    var pageName: String? = null
) : BaseCellModel<FullContentController.ContentHolder>(), PlayerControl, Observer<Map<String, Boolean>> {

    /**
     * Runs after the keyboard hide callback from onAppearTotal has reset and hidden
     * operateContainer.
     */
    var onHideAction: (() -> Unit)? = null

    /**
     * Runs after the keyboard show callback has moved operateContainer up by the value the helper
     * passes.
     */
    var afterShowAction: (() -> Unit)? = null

    /**
     * The three mode callbacks run in A, B, C order on each applyDisplayMode call, but only while
     * a holder is bound.
     */
    var onModeChangeA: ((DisplayMode) -> Unit)? = null

    var onModeChangeB: ((DisplayMode) -> Unit)? = null

    var onModeChangeC: ((DisplayMode) -> Unit)? = null

    /**
     * Applied to the barrage list before the controller is built in onBind; the default returns
     * the list unchanged.
     */
    var transform: (List<BarrageEntity>) -> List<BarrageEntity> = { it }

    /**
     * One cache per cell, so rebinding the same cell reuses the barrages already loaded instead of
     * fetching again.
     */
    val barrageStore: BarrageStore = BarrageStore()

    /**
     * Last mode applied by this cell; applyDisplayMode also copies it into the companion
     * globalDisplayMode.
     */
    var currentDisplayMode: DisplayMode = DisplayMode.VARIOUS
        private set

    /**
     * Parsed from root_content_info JSON in onBind; applyDisplayMode reads its author and id for
     * the copied-content label and its tap target.
     */
    var previousContent: Lists? = null
        private set

    var enterTime = 0L

    var viewIndex = 0

    var position = 0

    override fun getLayoutRes(): Int = R.layout.view_content_media_viewer

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ContentHolder> =
        CementBinderRegistry.ViewHolderCreator { ContentHolder(it) }

    /**
     * Null from onUnbind until the next onBind; most callbacks read it through safe calls, so a
     * callback that arrives after unbind does nothing.
     */
    var currentHolder: ContentHolder? = null
    override fun onBind(holder: ContentHolder) {
        super.onBind(holder)
        // Drops listeners left on sizeDeterminer by an earlier bind before the presenter binds
        // this cell again.
        sizeDeterminer.listeners.clear()
        currentHolder = holder
        this.contentController.bind(this)
        // When root_content_info is null, previousContent keeps whatever value it already had.
        if (content.root_content_info != null) {
            previousContent = Gson().fromJson(content.root_content_info.toString(), Lists::class.java)
        }
        holder.commentCountText.setText(content.comment_num.toString())
        holder.collectIcon.setImageResource(if (content.collected) R.drawable.icon_collected else R.drawable.icon_collecte)
        holder.collectText.setText(if (content.collected) "已收藏" else "收藏")
        // Normalizes each title to one leading hash and one trailing space: " ##cats " becomes
        // "#cats ". Applying it again gives the same result, so repeated binds do not grow the
        // title.
        content.topics.forEach {
            it.title = "#${it.title.trim().replace("#", "")} "
        }
        // Clears the previous text processor before installing one that reads this content.
        holder.contentText.setTextProcess(null)
        holder.contentText.setTextProcess { builder ->
            var start = content.original
            content.topics.forEach {
                builder.setSpan(
                    TopicSpan(it.topic_id),
                    Math.min(start, builder.length - 1),
                    Math.min(it.title.length + start, builder.length - 1),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // Topics sit back to back, matching the empty separator used by bindDescription.
                start += it.title.length
            }
            // The image span covers the leading "@" character with the original badge, sized 40dp
            // by 17dp.
            if (content.original == 1) {
                val dr = UIUtils.getDrawable(R.drawable.icon_content_original)
                dr!!.setBounds(0, 0, UIUtils.getDimensionPixelSize(R.dimen.dp_40), UIUtils.getDimensionPixelSize(R.dimen.dp_17))
                builder.setSpan(
                    CenterImageSpan(dr),
                    0,
                    1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        holder.contentText.refreshText()
        // The text is set after the processor is installed.
        bindDescription()
        holder.commentButton.setOnClickListener {
            val activity = holder.itemView.context as FragmentActivity
            // A standalone cell reports comments under this page name; the assignment also
            // overwrites pageName for later uses.
            if (isStandalone) {
                pageName = "video_table"
            }
            // The dialog returns LiveData of the comment count; commentCountObserver copies it
            // into content and the label until onUnbind removes it.
            commentCountLiveData = CommentContentDialogFragment.show(
                activity,
                content.author_id,
                content.id,
                pageName,
                content.comment_num,
                content.trace_info
            )
            isListShown = true
            commentCountLiveData?.observeForever(commentCountObserver)
            GrowingIoHelper.sendCustomEvent("click_content_detail_comment_button", mapOf("content_type" to content.content_type.toString(), "content_id" to content.id))
        }
        // The author row is hidden when the nickname is null or empty.
        holder.userInfoContainer.isVisible = !content.author?.nickname.isNullOrEmpty()
        holder.creatorNameText.setText(content.author?.nickname)
        ImageLoader.with(holder.itemView).load(content.author?.avatar_thumb)
            .placeholder(R.mipmap.meteor_avatar_default)
            .transform(CircleCrop())
            .into(holder.avatarIcon)
        // Opens the author's profile, passing author_id under the key userid.
        holder.userInfoContainer.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("userid", content.author_id)
            ActivityUtils.startVisibleActivityWithBundle(this@FullContentController, UserDetailActivity::class.java, bundle)
        }
        // 单击切换显示模式，双击收藏
        val doubleClickListener = DoubleClickListener(object : DoubleClickListener.ClickCallback {
            // A double tap collects by clicking this cell's collection button; own posts and posts
            // already collected are ignored.
            override fun onDoubleClick(v: View) {
                if (content.is_self || content.collected) {
                    return
                }

                currentHolder?.itemView?.findViewById<View>(R.id.container_collection)?.performClick()
            }

            // A single tap toggles between the two modes, clears the barrage draft and hides the
            // keyboard.
            override fun onSingleClick(v: View) {
                applyDisplayMode(if (currentDisplayMode == DisplayMode.VARIOUS) DisplayMode.ONLY_CONTENT else DisplayMode.VARIOUS)
                currentHolder!!.barrageInput.setText("")
                inputPanel?.hideKeyboard(currentHolder!!.barrageInput)
            }
        })
        currentHolder?.itemView?.setOnClickListener(doubleClickListener)
        currentHolder?.similarButton?.setOnClickListener {
            val activity = currentHolder?.itemView?.context as FragmentActivity
            SimilarContentDialogFragment.show(activity, "TopicSelectorDialogFragment", SimilarContentFragment::class.java.name, content.id, content.cover_url)
            GrowingIoHelper.sendCustomEvent("click_content_detail_similar_button",
                mapOf(
                    "content_id" to content.id,
                    "author_id" to content.author_id,
                    "content_type" to content.content_type.toString(),
                    "is_copy" to content.is_copy.toString()
                )
            )
        }

        val lottieAnimationView = currentHolder?.itemView?.findViewById<LottieAnimationView>(R.id.followLottie)
        lottieAnimationView?.setSize(
            UIUtils.getDimensionPixelSize(R.dimen.dp_80).toFloat(),
            UIUtils.getDimensionPixelSize(R.dimen.dp_80).toFloat()
        )

        // Seeds the shared followed-id set from this post's follow flag: the author uid is added
        // when followed and removed otherwise. Nothing changes when the set's value is null.
        val followed = content.author?.isFollowed ?: false
        if (followed) {
            HandSomeApplication.instance.followedUserIds.value?.add(content.author!!.uid)
        } else {
            HandSomeApplication.instance.followedUserIds.value?.remove(content.author?.uid)
        }
        // Shares one global set of followed user ids across all items. The set is edited in place
        // above. By itself, an in-place edit does not make LiveData notify observers.
        HandSomeApplication.instance.followedUserIds.observeForever(followObserver)
        // A follow tap requires login, hides the follow button, waits for doFollowUser and then
        // plays the follow animation. The returned LiveData is kept in followResult. A missing
        // author uid is sent as an empty string.
        holder.attentionUserView.setOnClickListener {
            requireLogin {
                job?.launch {
                    currentHolder?.attentionUserView?.isVisible = false
                    followResult = loadServer(IFollowHandler::class.java).doFollowUser(content.author?.uid ?: "")
                    playLoadingAnimation()
                }
            }

        }
        // Restores the trigger from the shared state, so the cell opens with the last on or off
        // choice.
        currentHolder?.barrageSendTrigger?.state = globalTriggerState
        currentHolder?.barrageSendTrigger?.setMarginTop(UIUtils.getDimensionPixelSize(R.dimen.dp_20))
        // Registers for collect-state changes; onChanged handles the map, and onUnbind removes the
        // registration.
        HandSomeApplication.instance.removedContentMap.observeForever(this)
        // The keyboard's send action sends the barrage and returns true to consume the action;
        // other actions return false.
        currentHolder!!.barrageInput.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendBarrage(inputPanel)
                inputPanel?.hideKeyboard(currentHolder!!.barrageInput)
                true
            } else {
                false
            }
        })
        // After login, tapping the trigger shows the input row and opens the keyboard for it.
        currentHolder!!.barrageSendTrigger.sendTriggerClick = {
            requireLogin {
                currentHolder?.let {
                    it.operateContainer?.isVisible = true
                    inputPanel?.showKeyboard(it.barrageInput)
                }
            }
        }
        // Any exception in the barrage load below is discarded, so a failed load leaves
        // barrageController unchanged.
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
        job?.launch(exceptionHandler) {
            val builder = BarrageBuilder()
            builder.barrageView = currentHolder!!.barrageView
            builder.barrages = transform(barrageStore.fetchBarrage(content.id)).toMutableList()
            barrageController = builder.build()
            // onAppearTotal may have run before the controller existed, when its start call found
            // null. This check catches up if the cell is already fully exposed.
            if (getExposureState() == PlayerControl.ExposureState.APPEARTOTAL) {
                barrageController?.start()
            }
            // Barrages are shown only while the send trigger is in the OPEN state. The same rule
            // is applied in the trigger-change listener in onAppearTotal.
            barrageController?.setBarrageVisible(currentHolder!!.barrageSendTrigger.state == BarrageSendTrigger.TriggerState.OPEN)
        }
        // Tapping a barrage opens the delete and report dialog; its listener hides that barrage in
        // the running controller.
        currentHolder?.barrageView?.setOnBarrageClick {
            BarrageDeleteAndReportDialog(it).apply {
                listener = {
                    barrageController?.hideBarrage(it)
                }
            }.show((currentHolder!!.itemView.context as FragmentActivity).supportFragmentManager, BarrageDeleteAndReportDialog::class.java.simpleName)
        }
        holder.rightPanel.setMarginTop(UIUtils.getDimensionPixelSize(R.dimen.dp_15))
        // The follow animation stays hidden and zero-sized until playLoadingAnimation grows it to
        // 80dp.
        lottieAnimationView?.isVisible = false
        lottieAnimationView?.setSize(0f, 0f)
        currentHolder?.lottieView?.isVisible = false
        // The shadow is shown unless the media is landscape: 1080 by 1920 shows it, and 1920 by
        // 1080 hides it.
        holder.bottomShadowView.isVisible = !(content.width > content.height)
        refreshLikeViews()
    }


    /**
     * Runs on each change of the shared followed-id set. When the set holds author_id it hides the
     * follow button and sets relationship to 1; otherwise it shows the button and sets 0. While
     * the follow animation plays it stops there; otherwise it shrinks the animation view to 1 by
     * 1.
     */
    private val followObserver = Observer<Set<String>> {
        currentHolder?.attentionUserView?.isVisible = !it.contains(content.author_id)
        val progressBar = currentHolder?.itemView?.findViewById<LottieAnimationView?>(R.id.followLottie)
        content.author?.relationship = if (it.contains(content.author_id)) 1 else 0
        if (progressBar?.isAnimating == true) {
            return@Observer
        }
        progressBar?.setSize(1f, 1f)

    }

    /**
     * Keeps content and the count label in step with the count reported by the comment dialog.
     */
    val commentCountObserver = Observer<Int> {
        content.comment_num = it
        currentHolder?.commentCountText?.text = it.toString()
    }

    /**
     * Builds the text as "@" (only when original is 1), then every topic title back to back, then
     * the description. For example, topic "#cats ", description "hi" and original 1 give "@#cats
     * hi".
     */
    fun bindDescription() {
        var text = content.topics.joinToString(separator = "") { it.title } + content.description
        if (content.original == 1) {
            text = "@" + text
        }
        currentHolder?.contentText?.setText(text)
    }

    /**
     * Built asynchronously in onBind and null until the barrage load finishes, so every use is a
     * safe call.
     */
    var barrageController: BarrageControl? = null

    /**
     * Forces DISAPPEARTOTAL while currentHolder is still set, because setState does nothing once
     * the holder is null. It then removes the three observers, releases the barrages and lets the
     * presenter preload before dropping the holder.
     */
    override fun onUnbind(holder: ContentHolder) {
        super.onUnbind(holder)
        if (getExposureState() != PlayerControl.ExposureState.DISAPPEARTOTAL) {
            setState(PlayerControl.ExposureState.DISAPPEARTOTAL)
        }
        commentCountLiveData?.removeObserver(commentCountObserver)
        barrageController?.release()
        HandSomeApplication.instance.removedContentMap.removeObserver(this@FullContentController)
        HandSomeApplication.instance.followedUserIds.removeObserver(followObserver)
        contentController.preloadImage(this)
        currentHolder = null
    }

    /**
     * Records the show and starts the stay-time timer that reportStayTime closes on detach.
     */
    override fun onViewAttached(holder: ContentHolder) {
        super.onViewAttached(holder)
        reportContentShow()
    }

    /**
     * Grows the follow animation to 80dp and plays it. Old update listeners are removed first, so
     * only this listener hides the view at the last frame, and it then removes itself.
     */
    private fun playLoadingAnimation() {
        val progressBar = currentHolder?.itemView?.findViewById<LottieAnimationView?>(R.id.followLottie)
        progressBar?.isVisible = true
        progressBar?.setSize(
            UIUtils.getDimensionPixelSize(R.dimen.dp_80).toFloat(),
            UIUtils.getDimensionPixelSize(R.dimen.dp_80).toFloat()
        )
        progressBar?.playAnimation()
        progressBar?.removeAllUpdateListeners()
        progressBar?.addAnimatorUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                if (animation?.animatedFraction == 1.0f) {
                    progressBar?.removeUpdateListener(this)
                    progressBar?.isVisible = false
                }
            }
        })
    }

    override fun onViewDetached(holder: ContentHolder) {
        super.onViewDetached(holder)
        // Closes the stay-time timer started in onViewAttached.
        reportStayTime()
    }

    override fun onDisappear() {
        contentController.onDisappear()
    }

    /**
     * On full exposure, installs the trigger listener that shows or hides barrages and reports
     * barrage_action_type "1" for CLOSE and "0" for any other state. It then starts the barrages
     * and replaces the keyboard helper with a new one for the current activity.
     */
    override fun onAppearTotal() {
        currentHolder?.barrageSendTrigger?.triggerChange = {
            barrageController?.setBarrageVisible(it == BarrageSendTrigger.TriggerState.OPEN)
            GrowingIoHelper.sendCustomEvent("click_content_detail_barrage_button",
                mapOf(
                    "content_id" to content.id, "author_id" to content.author_id,
                    "content_type" to content.content_type.toString(),
                    "barrage_action_type" to if (it == BarrageSendTrigger.TriggerState.CLOSE) "1" else "0"
                )
            )
        }
        barrageController?.start()
        contentController.onAppearTotal()
        // Releases any earlier helper before creating the new one, so each cell keeps at most one
        // helper.
        inputPanel?.release()
        val helper = KeyboardVisibilityHelper(currentHolder?.itemView?.context as FragmentActivity)
        // Moves the input row up by the value the helper passes, then runs afterShowAction.
        helper.onShowCallback = {
            currentHolder!!.operateContainer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                this.bottomMargin = it
            }
            afterShowAction?.invoke()
        }
        // Resets the margin, hides the input row and runs onHideAction.
        helper.onHideCallback = {
            currentHolder!!.operateContainer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                this.bottomMargin = 0
            }
            currentHolder!!.operateContainer.isVisible = false
            onHideAction?.invoke()
        }
        inputPanel = helper
    }

    /**
     * Applies the shared display mode and trigger state, so this cell matches choices made on
     * another cell.
     */
    override fun onAppear() {
        contentController.onAppear()
        applyDisplayMode(globalDisplayMode)
        currentHolder?.barrageSendTrigger?.state = globalTriggerState
    }

    /**
     * Stops the barrages, releases the keyboard helper and installs an empty trigger listener, so
     * a hidden cell neither toggles barrages nor reports taps.
     */
    override fun onDisappearTotal() {
        barrageController?.stop()
        contentController.onDisappearTotal()
        inputPanel?.release()
        currentHolder?.barrageSendTrigger?.triggerChange = { }
    }

    /**
     * Exposure state as last stored by updateState; it starts at NON.
     */
    private var playState: PlayerControl.ExposureState = PlayerControl.ExposureState.NON
    override fun updateState(state: PlayerControl.ExposureState) {
        playState = state
    }

    /**
     * Does nothing without a bound holder; otherwise it runs the interface's own setState and
     * forwards the state to the presenter.
     */
    override fun setState(state: PlayerControl.ExposureState) {
        currentHolder ?: return
        super<PlayerControl>.setState(state)
        contentController.setState(state)
    }

    override fun getExposureState(): PlayerControl.ExposureState = playState

    /**
     * Pause and resume forward to the presenter and turn keyboard tracking off and on; both do
     * nothing without a holder.
     */
    override fun pause() {
        currentHolder ?: return
        contentController.pause()
        inputPanel?.enabled = false
    }

    override fun resume() {
        currentHolder ?: return
        contentController.resume()
        inputPanel?.enabled = true
    }

    /**
     * Empty input is ignored. A local BarrageEntity with a random UUID and the current user as
     * author is built at once. The input is cleared and the keyboard hidden before the server
     * answers.
     */
    private fun sendBarrage(h: KeyboardVisibilityHelper?) {
        val inputText = currentHolder!!.barrageInput.text.toString()
        if (inputText.isEmpty()) {
            return
        }
        val uid = UUID.randomUUID().toString()
        // Needs a current user value; a null value throws here.
        val author = loadServer(IAccount::class.java).fetchCurUser().value!!.let {
            BarrageAuthor(it.age, it.avatar, it.gender, it.name, it.uid, it.avatar_thumb)
        }
        val barrage = BarrageEntity(
            author, content.author_id, inputText,
            content.id, content.create_time, uid, true, 0f)
        // The local entity is added only after the server returns ec 0, and it then takes the
        // server's id, while barrageStore keeps the server's own entity. On failure only the
        // keyboard is hidden.
        job?.launch {
            val idx = contentController.getIdProvider().getId()
            val model = barrageStore.sendBarrage(content.id, inputText, idx, content.trace_info)
            if (model.ec == 0) {
                barrageController?.addBarrage(barrage)
                barrage.id = model.data!!.id
            } else {
                h?.hideKeyboard(currentHolder!!.barrageInput)
            }
        }
        currentHolder!!.barrageInput.setText("")
        h?.hideKeyboard(currentHolder!!.barrageInput)
    }

    /**
     * First resets the source label, operate row and barrage trigger to visible and runs the mode
     * callbacks; the ownership case below then hides parts. The method also sets
     * MainActivityViewModel.loading to true only for ONLY_CONTENT, and it stores the mode even
     * when no holder is bound.
     */
    @SuppressLint("SetTextI18n")
    fun applyDisplayMode(value: DisplayMode) {
        currentHolder?.let { holder ->
            holder.contentFromText.isVisible = true
            holder.itemView.findViewById<View>(R.id.operate_container_rl).isVisible = true
            holder.itemView.findViewById<View>(R.id.barrage_instrument).isVisible = true
            onModeChangeA?.invoke(value)
            onModeChangeB?.invoke(value)
            onModeChangeC?.invoke(value)
            val mainActivityViewModel = ViewModelProvider(holder.itemView.context as FragmentActivity)[MainActivityViewModel::class.java]
            mainActivityViewModel.loading.value = value == DisplayMode.ONLY_CONTENT
            holder.bottomShadowView.isVisible = value != DisplayMode.ONLY_CONTENT
            // Own original post: shows the upload time, or a cloud-collection label that opens
            // root_url when root_url is set. The follow button is hidden.
            if (content.is_self && !content.is_copy) {
                holder.contentFromText.text = "上传于${DateUtils2.formatTime(content.create_time)}"
                if (!content.root_url.isNullOrEmpty()) {
                    holder.contentFromText.text = "收藏自云收藏\n${DateUtils2.formatTime(content.create_time)}"
                    holder.contentFromText.setOnClickListener {
                        if (content.root_url != null) {
                            H5InfoActivity.start(content.root_url, java.lang.Boolean.TRUE)
                        }
                    }
                }
                holder.attentionUserView.isVisible = false
            } else if (content.is_self && content.is_copy) {
                // Own copy: links to the root post by contentid when its author is known. A
                // root_post_id replaces that with the dynamic-post label and link.
                if (previousContent?.author != null) {
                    holder.contentFromText.text = "${DateUtils2.formatTime(content.create_time)} 收藏自 ${previousContent?.author?.nickname}"
                    holder.contentFromText.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putString("contentid", previousContent?.id)
                        ActivityUtils.startVisibleActivityWithBundle(this, PictureDetailActivity::class.java, bundle)
                    }
                } else {
                    holder.contentFromText.text = "收藏自${DateUtils2.formatTime(content.create_time)}"
                }
                holder.attentionUserView.isVisible = false
                holder.itemView.findViewById<View>(R.id.operate_container_rl).isVisible = false
                holder.itemView.findViewById<View>(R.id.barrage_instrument).isVisible = false
                if (!content.root_post_id.isNullOrEmpty()) {
                    holder.contentFromText.text = "收藏自动态\n${DateUtils2.formatTime(content.create_time)}"
                    holder.contentFromText.setOnClickListener {
                        loadServer(IDynamic::class.java).startDynamicDetail(
                            mapOf("id" to content.root_post_id!!))
                    }
                }
            } else if (!content.is_self && content.is_copy) {
                // Another user's copy: the label names the root author and opens the root post,
                // unless root_post_id points it at the dynamic post instead.
                holder.contentFromText.text = "收藏自 ${previousContent?.author?.nickname}"
                if (!content.root_post_id.isNullOrEmpty()) {
                    holder.contentFromText.text = "收藏自动态\n  ${DateUtils2.formatTime(content.create_time)}"
                    holder.contentFromText.setOnClickListener {
                        loadServer(IDynamic::class.java).startDynamicDetail(
                            mapOf("id" to content.root_post_id!!))
                    }
                } else {
                    holder.contentFromText.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putString("contentid", previousContent?.id)
                        ActivityUtils.startVisibleActivityWithBundle(this, PictureDetailActivity::class.java, bundle)
                    }
                }
                holder.itemView.findViewById<View>(R.id.operate_container_rl).isVisible = false
                holder.itemView.findViewById<View>(R.id.barrage_instrument).isVisible = false
            } else {
                // A post that is neither own nor a copy gets no source label.
                holder.contentFromText.isVisible = false
            }
        }

        when (value) {
            DisplayMode.VARIOUS -> {
                // With no topics, no description and original 0, the description area is resized
                // and the author row loses its bottom margin; otherwise the row gets a 10dp
                // margin.
                if ((content.topics.isNullOrEmpty()) && content.description.isNullOrEmpty() && content.original == 0) {
                    currentHolder?.userInfoContainer?.setMarginBottom(0)
                    currentHolder?.contentText?.setSize(-2f, 1f)
                } else {
                    currentHolder?.userInfoContainer?.setMarginBottom(UIUtils.getDimensionPixelSize(R.dimen.dp_10))
                    currentHolder?.contentText?.setSize(-1f, -2f)
                }
                // Image zoom is on only in ONLY_CONTENT.
                currentHolder?.imageView?.isZoomEnabled = false
            }
            DisplayMode.ONLY_CONTENT -> {
                currentHolder?.imageView?.isZoomEnabled = true
            }
        }
        // onAppear rereads globalDisplayMode on every cell.
        globalDisplayMode = value
        currentDisplayMode = value
    }

    /**
     * An inner class, so each holder keeps a reference to the controller that created it. Creating
     * a holder also builds a video player attached to videoContainer and a barrage view attached
     * to barrageContainer.
     */
    inner class ContentHolder(itemView: View) : ItemViewHolder(itemView) {
        val videoContainer = itemView.findViewById<ViewGroup>(R.id.videoContainer)
        val contentText = itemView.findViewById<SpannableFoldTextView>(R.id.contentText)
        val commentCountText = itemView.findViewById<TextView>(R.id.commentCount)
        val commentButton = itemView.findViewById<View>(R.id.commentButton)
        val similarButton = itemView.findViewById<View>(R.id.similarButton)
        val collectIcon = itemView.findViewById<ImageView>(R.id.collectIcon)
        val collectText = itemView.findViewById<TextView>(R.id.collectText)
        val progressBar = itemView.findViewById<SeekBar>(R.id.progressBar)
        val avatarContainer = itemView.findViewById<View>(R.id.avatarContainer)
        val creatorNameText = itemView.findViewById<TextView>(R.id.creatorNameText)
        val avatarIcon = itemView.findViewById<ImageView>(R.id.avatarIcon)
        val videoController: VideoPlayer = PlayerFactory.DefaultPlayerFactory().createPlayer(null).apply {
            this.attach(videoContainer)
        }
        val barrageContainer = itemView.findViewById<ViewGroup>(R.id.barrageContainer)
        val barrageView: DefaultBarrageView = DefaultBarrageView().apply {
            this.attachToContainer(barrageContainer)
        }
        val barrageInput = itemView.findViewById<EditText>(R.id.barrageInput)
        val operateContainer = itemView.findViewById<View>(R.id.operateContainer)
        val rightPanel = itemView.findViewById<View>(R.id.rightPanel)
        val leftPanel = itemView.findViewById<View>(R.id.leftPanel)
        val userInfoContainer = itemView.findViewById<View>(R.id.userInfoContainer)
        val barrageSendTrigger = itemView.findViewById<BarrageSendTrigger>(R.id.barrage_instrument)
        val seekBar = itemView.findViewById<SeekBar>(R.id.seekBar)
        val durationText = itemView.findViewById<TextView>(R.id.durationText)
        val titleText = itemView.findViewById<TextView>(R.id.titleText)
        val bottomShadowView = itemView.findViewById<View>(R.id.bottomShadowView)
        val contentFromText = itemView.findViewById<TextView>(R.id.content_from_text)
        val attentionUserView = itemView.findViewById<View>(R.id.attentionUserView)
        val lottieView = itemView.findViewById<LottieAnimationView>(R.id.lottieView)
        val coverIcon = itemView.findViewById<ImageView>(R.id.coverIcon)
        val playIcon = itemView.findViewById<ImageView>(R.id.playIcon)
        val imageView = itemView.findViewById<SubsamplingScaleImageView>(R.id.imageView)
        val progressCircle = itemView.findViewById<ProgressCircle>(R.id.progressCircle)
        /**
         * refreshLikeViews reads the like button, count and animation through this binding with
         * safe calls.
         */
        val binding: MediaViewerBinding? = DataBindingUtil.bind(itemView)
    }

    /**
     * Cancels and hides the like animation and clears its listeners, so listeners do not pile up
     * across refreshes. It then shows liked_num or the like label with the matching icon and
     * installs the tap handler.
     */
    private fun refreshLikeViews() {
        currentHolder?.binding?.loadingAnimation?.let {
            it.cancelAnimation()
            it.removeAllUpdateListeners()
            it.isVisible = false
        }
        if (content.liked) {
            currentHolder?.binding?.durationText?.setText(content.liked_num.toString())
            currentHolder?.binding?.backIcon?.setImageResource(R.drawable.icon_list_like_selected)
        } else {
            currentHolder?.binding?.durationText?.setText("赞")
            currentHolder?.binding?.backIcon?.setImageResource(R.drawable.icon_list_like_unselect)
        }
        // A logged-out user is sent to login and nothing else happens. Otherwise the phone
        // vibrates, the like is toggled on the server, and in_like and like_num are copied back. A
        // new like plays the animation and refreshes 200ms after its last frame; an unlike
        // refreshes at once; null data changes nothing.
        currentHolder?.binding?.menuContainer?.setOnClickListener {
            job?.launch {
                if (!loadServer(IAccount::class.java).isLogged()) {
                    loadServer(IAccount::class.java).doLogin()
                    return@launch
                }
                vibrate()
                val result = Http.instance.createService(ContentApi::class.java).contentLike(content.id)
                result.data?.let {
                    content.liked = it.in_like
                    content.liked_num = it.like_num
                    if (content.liked) {
                        currentHolder?.binding?.loadingAnimation?.isVisible = true
                        currentHolder?.binding?.loadingAnimation?.playAnimation()
                        currentHolder?.binding?.loadingAnimation?.addAnimatorUpdateListener { animation ->
                            if (animation.animatedFraction == 1.0f) {
                                job?.launch {
                                    delay(200)
                                    refreshLikeViews()
                                }
                            }
                        }
                    } else {
                        refreshLikeViews()
                    }
                }
            }
        }
    }

    /**
     * content_type 2 is reported as video_table, and any other value as image_table.
     */
    private fun reportContentShow() {
        val curPageName = if (content.content_type == 2) "video_table" else "image_table"
        BuriedPointULManager.recordAction("content_show", curPageName, this.content.id, this.content.trace_info)
        BuriedPointULManager.startAction("content_staytime", this.content.id)
    }

    /**
     * A standalone cell uses the same type mapping; other cells use pageName, and a null pageName
     * is sent as an empty string.
     */
    private fun reportStayTime() {
        val curPageName = if (isStandalone) {
            if (content.content_type == 2) "video_table" else "image_table"
        } else {
            pageName
        } ?: ""
        BuriedPointULManager.recordDuration("content_staytime", curPageName, this.content.id, this.content.trace_info)
    }

    /**
     * A 200ms vibration; API 26 and up use a one-shot effect at default amplitude.
     */
    private fun vibrate() {
        val vibrator = AppContextHolder.getContext()?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator?.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        else vibrator?.vibrate(200)
    }

    /**
     * Replaced each time the comment dialog opens; onUnbind removes commentCountObserver from it.
     */
    var commentCountLiveData: MutableLiveData<Int>? = null

    var isListShown: Boolean = false

    /**
     * Created in onAppearTotal and released in both onAppearTotal and onDisappearTotal; pause and
     * resume switch its enabled flag.
     */
    var inputPanel: KeyboardVisibilityHelper? = null

    /**
     * The map key is the content id as a string. A missing key leaves the cell as it is. A present
     * value updates the collect label and icon, and true also plays the collect animation once,
     * hiding it at the last frame.
     */
    override fun onChanged(t: Map<String, Boolean>?) {
        val collected = t?.get(content.id.toString())
        if (collected != null) {
            content.collected = collected
            currentHolder?.collectText?.text = if (collected) "已收藏" else "收藏"
            currentHolder?.collectIcon?.setImageResource(if (content.collected) R.drawable.icon_collected else R.drawable.icon_collecte)
            if (collected) {
                currentHolder?.lottieView?.isVisible = true
                currentHolder?.lottieView?.playAnimation()
                currentHolder?.lottieView?.removeAllUpdateListeners()
                currentHolder?.lottieView?.addAnimatorUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator?) {
                        if (animation?.animatedFraction == 1.0f) {
                            currentHolder?.lottieView?.cancelAnimation()
                            currentHolder?.lottieView?.isVisible = false
                        }
                    }
                })
            }
        }
    }

    /**
     * Holds the LiveData returned by the last doFollowUser call.
     */
    var followResult: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Opens the topic's detail page on the current activity; when no activity is available, the
     * tap does nothing.
     */
    class TopicSpan(private val topicId: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            val ref = loadServer(IActivityOwner::class.java).curActivity()
            ref?.get()?.let {
                TopicDetailsCommonActivity.startTopicDetails(it, topicId)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.typeface = Typeface.DEFAULT_BOLD  //加粗
            ds.isUnderlineText = false //去除超链接的下划线
        }
    }

    enum class DisplayMode {
        ONLY_CONTENT, VARIOUS
    }

    /**
     * Caches the barrages of one content. The first successful fetch stores the list and sets
     * barrageLoaded, so later fetches return the cache even when the server list was empty.
     */
    class BarrageStore {
        private val barrages: ArrayList<BarrageEntity> = ArrayList()

        private var barrageLoaded = 0

        suspend fun fetchBarrage(c: String): List<BarrageEntity> {
            if (barrages.isNotEmpty() || barrageLoaded != 0) {
                return barrages
            }
            // start_time is multiplied by 1000, so a server value of 3 becomes 3000.
            val list = Http.instance.createService(HomeApi::class.java).barrageLists(c).data!!.lists.map {
                it.start_time = it.start_time * 1000
                it
            }
            // Barrages written by the current user get a black background.
            val user = loadServer(IAccount::class.java).fetchCurUser().value
            if (user != null) {
                list.filter { it.author_id == user.uid }.forEach {
                    it.backGroupColor = Color.BLACK
                }
            }
            barrages.addAll(list)
            barrageLoaded = 1
            return barrages
        }

        /**
         * On ec 0 the server's entity is scaled the same way and appended to the cache. The model
         * is returned either way, so the caller can check ec.
         */
        suspend fun sendBarrage(c: String, content: String, idx: String, traceInfo: String?): BaseModel<BarrageEntity> {
            return Http.instance.createService(HomeApi::class.java).barrageSend(c, content, idx, traceInfo ?: "").apply {
                if (this.ec == 0) {
                    this.data?.let {
                        it.start_time = it.start_time * 1000
                        barrages.add(it)
                    }
                }
            }
        }

    }

    object BarrageSendCallback : (BarrageSendTrigger.TriggerState) -> Unit {
        override fun invoke(it: BarrageSendTrigger.TriggerState) {

        }
    }

    private class LottieFadeListener constructor(private val targetView: LottieAnimationView?) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            if (animation.animatedFraction == 1f) {
                targetView?.cancelAnimation()
                targetView?.visibility = View.GONE
                targetView?.setSize(1f, 1f)
            }
        }


    }

    object TopicTitleMapper : (Topic) -> CharSequence {
        override fun invoke(topic: Topic): CharSequence = topic.title
    }

    object BarrageListIdentity : (List<BarrageEntity>) -> List<BarrageEntity> {

        override fun invoke(list: List<BarrageEntity>): List<BarrageEntity> = list

    }

    /**
     * Shared by every cell: globalDisplayMode is written by applyDisplayMode and reread in
     * onAppear, and globalTriggerState is read at bind and appear.
     */
    companion object {

        private var globalDisplayMode = DisplayMode.VARIOUS

        var globalTriggerState: BarrageSendTrigger.TriggerState = BarrageSendTrigger.TriggerState.OPEN

    }

}

private class AppearErrorHandler constructor(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("appearTotal...error",  exception.toString())
    }
}
