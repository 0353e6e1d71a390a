/*
 * Shows a bottom-anchored dialog with the user's mood value on a 0–100 bar, award stage icons
 * placed along that bar, and a list of mood tasks. The static show fetches the feeling info first
 * and passes it in through the fragment arguments. onAttach reads it back into feelingInfo, and
 * every display method reads that field. onViewCreated draws the screen once, and each later
 * onResume fetches the data again and redraws. Claiming an award calls the award API, refreshes
 * the screen and opens the stage dialog, while task taps go through dispatchScheme.
 */
package com.syverio.aiboyfriend.view.dialog

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils
import android.util.TypedValue
import com.bumptech.glide.Glide
import app.util.AppContextHolder
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.item.MoodTaskItemModel
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.base.BaseToolbarActivity
import app.image2.UserStore as SecrecySharePreference
import app.network.Http as ServiceRegistry
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.router.scheme.SchemeDispatcher
import com.zenmerex.share.mvvm.view.dialog.MeteorH5DialogFragment
import app.recycler.ItemAdapter as SimpleCementAdapter
import kotlinx.android.synthetic.main.dialog_ai_bf_mood_values_layout.*
import kotlinx.coroutines.launch
import com.syverio.aiboyfriend.buildUnityJson as buildJsCallParams

class AIBFMoodValuesDialogFragment : BaseDialogFragment() {

    companion object {

        /**
         * Suspends while it asks for the feeling info, with a second request if the first gives no
         * data. It then shows the dialog unless that data is still null, the manager is null or
         * destroyed, or a fragment with the same tag already exists, so each manager holds at most
         * one instance. The callbacks are kept only on the new instance, not in its arguments.
         */
        suspend fun show(
            fm: FragmentManager?,
            onDestroyCallback: (() -> Unit)? = null,
            onStageGetCallback: (() -> Unit)? = null,
        ) {
            val feelingInfo =
                ServiceRegistry.createService(AiBoyFriendApi::class.java).fetchFeelingInfo()?.data
                    ?: ServiceRegistry.createService(AiBoyFriendApi::class.java).fetchFeelingInfo()?.data
            val finalFeelingInfo = feelingInfo ?: return
            if (null == fm || fm.isDestroyed) {
                return
            }
            val dialogTag = "AIBFMoodValuesDialogFragment"
            var dialogFragment = fm.findFragmentByTag(dialogTag)
            // A fragment with this tag already exists, so nothing new is created.
            dialogFragment?.apply {
                return
            }
            dialogFragment = AIBFMoodValuesDialogFragment().apply {
                this.onDestroyCallback = onDestroyCallback
                this.onStageGetCallback = onStageGetCallback
            }
            val bundle = Bundle()
            // onAttach reads this same key back, so the two strings must stay equal.
            bundle.putParcelable("feeling_info_key", finalFeelingInfo)
            dialogFragment.arguments = bundle
            dialogFragment.showAllowingStateLoss(fm, dialogTag)
        }

        /**
         * Does something only when the visible activity is a BaseToolbarActivity, and runs in that
         * activity's scope. Because show suspends until its fetch ends, the stop-speaking signal
         * below is posted after show returns, whether or not the dialog appeared. The stage
         * callback posts true to the gift-hiding LiveData.
         */
        fun cancelSaidMsgOnActivity() {
            val curVisibleActivity =
                loadServer(IActivityOwner::class.java).curVisibleActivity()?.get()
            curVisibleActivity?.apply {
                if (curVisibleActivity is BaseToolbarActivity) {
                    curVisibleActivity.getScope().launch {
                        show(
                            curVisibleActivity.supportFragmentManager,
                            onStageGetCallback = {
                                val hideGiftDialogLiveData =
                                    loadServer(IAiBoyFriend::class.java).fetchHideGiftLiveData()
                                hideGiftDialogLiveData.postValue(true)
                            }
                        )
                        //停止男友说话
                        val cancelSaidLiveData =
                            loadServer(IAiBoyFriend::class.java).fetchCancelBFSaidMsg()
                        cancelSaidLiveData.postValue(true)
                    }
                }
            }
        }
    }

    /**
     * Called from onDestroyView, so it runs each time this dialog's view is torn down.
     */
    var onDestroyCallback: (() -> Unit)? = null
    /**
     * Called only after an award claim returns ec 0.
     */
    var onStageGetCallback: (() -> Unit)? = null

    /**
     * Holds the data for everything the dialog shows. It comes from the arguments at first, and a
     * later successful refetch replaces it.
     */
    var feelingInfo: AiBoyFriendApi.FeelingInfo? = null

    /**
     * The preference read with a default of true, so a missing key counts as the first visit.
     */
    private val hintKey = "AI_BF_MOOD_VALUES_HINT_KEY"

    private var moodAdapter: SimpleCementAdapter? = null
    /**
     * Stops the first onResume from refetching, because onViewCreated has just drawn from the
     * arguments.
     */
    private var firstResume = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val arguments = arguments
        // onAttach runs before onViewCreated, so feelingInfo is set before the drawing methods
        // read it.
        feelingInfo = arguments?.getParcelable("feeling_info_key")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_ai_bf_mood_values_layout, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        onDestroyCallback?.invoke()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume. It makes the window full screen width and 85% of screen height,
        // anchored at the bottom with a 0.3 dim. For example, a 2000 px tall screen gives a 1700
        // px window.
        dialog?.window?.apply {
            decorView?.setPadding(0, 0, 0, 0)
            setBackgroundDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.color.transparent))
            val window = this
            val layoutParams = window.attributes
            layoutParams?.apply {
                width = DimensionUtils.getScreenWidth()
                height = (DimensionUtils.getScreenHeight() * 0.85f).toInt()
                gravity = Gravity.BOTTOM
                dimAmount = 0.3f
            }
            window.attributes = layoutParams
        }
        if (!firstResume) {
            //非第一次显示，讲获取心情值相关数据
            handleNonFirstResumeLoad()
        }
        // Cleared after the first check, so every resume after it refetches.
        firstResume = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupRecyclerView must run before any bindTasks call can fill the list, because it
        // creates moodAdapter and bindTasks does nothing while the adapter is null.
        updateMoodValue()
        setupMoodBar()
        setupRecyclerView()
        setupContainerTouch()
        bindClickListeners()
        showHelpIfFirstTime()
    }

    /**
     * Shows the help dialog once and then stores false, so later openings skip it. Nothing happens
     * if the preference store is null.
     */
    private fun showHelpIfFirstTime() {
        SecrecySharePreference.getDefault()?.apply {
            if (this.getBoolean(hintKey, true)) {
                showHelpDialog()
                SecrecySharePreference.getDefault()?.putBoolean(hintKey, false)
            }
        }
    }

    /**
     * Wraps each task in a model whose click lambda passes its scheme to dispatchScheme. If
     * feelingInfo or tasks is null, the adapter gets an empty list.
     */
    private fun bindTasks() {
        val tempList = mutableListOf<MoodTaskItemModel>()
        feelingInfo?.apply {
            tasks?.apply {
                tempList.addAll(map {
                    MoodTaskItemModel(it) { schemeStr ->
                        dispatchScheme(schemeStr)
                    }
                })
            }
        }
        moodAdapter?.replaceAllModels(tempList)
    }

    /**
     * Makes up to two fetch attempts in the fragment scope. If both return null, the old
     * feelingInfo stays and the tasks, title and bar are redrawn from it.
     */
    private fun handleNonFirstResumeLoad() {
                val scope = getScope()
        scope.launch {
            var aiBoyFriendApi =
                ServiceRegistry.createService(AiBoyFriendApi::class.java).fetchFeelingInfo()?.data
            if (null == aiBoyFriendApi) {
                aiBoyFriendApi =
                    ServiceRegistry.createService(AiBoyFriendApi::class.java).fetchFeelingInfo()?.data
            }
            aiBoyFriendApi?.apply {
                //更新持有的数据，所有用于展示的都用feelingInfo
                feelingInfo = aiBoyFriendApi
            }
            bindTasks()
            updateMoodValue()
            setupMoodBar()
        }
    }


    /**
     * Cancels each child's animation before removing it, so the endless pulses from
     * setPulseAnimation stop.
     */
    private fun clearMoodContainer() {
        for (i in 0 until (cl_mood_container?.childCount ?: 0)) {
            cl_mood_container?.getChildAt(i)?.animation?.cancel()
        }
        cl_mood_container?.removeAllViews()
    }

    /**
     * The bar is the screen width minus 18dp on each side. Each award sits at barWidth × needMood
     * / 100, moved left by half the icon diameter. Above 80 it moves left by two thirds, using
     * integer division.
     */
    private fun setupMoodBar() {
        //按各阶段所需心情值，在进度条上摆放图标和文字
        val walkDstWidth = DimensionUtils.getDimensionPixelSize(R.dimen.dp_18)
        val constraintWidth = DimensionUtils.getScreenWidth(AppContextHolder.getContext())
        val barWidth = constraintWidth - walkDstWidth * 2
        val circleDiameter = DimensionUtils.getDimensionPixelSize(R.dimen.dp_34)
        // Fixes the bar's scale at 0 to 100, matching the /100 in the icon positions.
        seek_bar_mood_values?.max = 100
        // Posted to the container's queue. It clears the old children first, so a redraw doesn't
        // stack icons on top of the old ones.
        cl_mood_container?.post {
            clearMoodContainer()
            feelingInfo?.apply {
                awards?.forEachIndexed { _, award ->
                    val currentMoodValue = award.needMood
                    // Example: with barWidth 1000 and a diameter of 102, needMood 50 gives 500 −
                    // 51 = 449, and needMood 90 gives 900 − 68 = 832.
                    val x = (barWidth * currentMoodValue * 1f / 100 -
                            if (currentMoodValue > 80) {
                                circleDiameter / 3 * 2
                            } else {
                                circleDiameter / 2
                            }).toInt()
                    val icon = ImageView(context)
                    Glide.with(this@AIBFMoodValuesDialogFragment).load(award.stageIcon).into(icon)
                    cl_mood_container?.addView(
                        icon,
                        ConstraintLayout.LayoutParams(
                            circleDiameter, circleDiameter
                        ).apply {
                            topToTop = cl_mood_container.id
                            bottomToBottom = cl_mood_container.id
                            leftToLeft = cl_mood_container.id
                            leftMargin = x
                        })
                    // The pulse stops only when canOpen and opened are both true.
                    setPulseAnimation(icon, !award.canOpen || !award.opened)
                    val topLabel =
                        TextView(context)
                    // The value label is as wide as the icon and shares its left margin, so it
                    // sits centred above the icon.
                    topLabel.text = currentMoodValue.toString()
                    topLabel.setTextColor(DimensionUtils.getColor(R.color.color_999999))
                    topLabel.maxLines = 1
                    topLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getDimensionPixelSize(R.dimen.dp_12).toFloat())
                    topLabel.gravity = Gravity.CENTER
                    cl_mood_container.addView(
                        topLabel,
                        ConstraintLayout.LayoutParams(
                            circleDiameter, ConstraintLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topToTop = cl_mood_container.id
                            leftToLeft = cl_mood_container.id
                            leftMargin = x
                        })

                    val bottomLabel =
                        TextView(context)
                    bottomLabel.text = award.stageTitle
                    bottomLabel.setTextColor(DimensionUtils.getColor(R.color.color_999999))
                    bottomLabel.maxLines = 1
                    bottomLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getDimensionPixelSize(R.dimen.dp_12).toFloat())
                    bottomLabel.gravity = Gravity.CENTER
                    cl_mood_container.addView(
                        bottomLabel,
                        ConstraintLayout.LayoutParams(
                            DimensionUtils.getDimensionPixelSize(R.dimen.dp_48), ConstraintLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            bottomToBottom = cl_mood_container.id
                            leftToLeft = cl_mood_container.id
                            // The 48dp label is wider than the icon, so it is moved left by half
                            // the difference. With 144 px and 102 px that is x − 21.
                            leftMargin =
                                (x - (DimensionUtils.getDimensionPixelSize(R.dimen.dp_48) - circleDiameter) / 2f).toInt()
                        })
                    // An award that can be claimed (canOpen and not yet opened) goes to the claim
                    // flow. Any other award opens its stage dialog directly.
                    icon.setOnClickListener {
                        //打开阶段对话框
                        if (award.canOpen && award.opened.not()) {
                            handleStageGet(award, icon)
                            return@setOnClickListener
                        }
                        AIBFMoodStageDialogFragment.showFromActivity(award)
                    }
                }
            }
        }
    }

    /**
     * Scales the view between 0.9 and 1.1 around its centre, over 1000 ms per cycle, repeating
     * without end. When show is false, it cancels whatever animation the view has.
     */
    private fun setPulseAnimation(view: View?, show: Boolean) {
        if (show) {
            val animation =
                ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                    interpolator = CycleInterpolator(0.5f)
                    repeatCount = Animation.INFINITE
                    duration = 1000
                }
            animation.setDuration(1000)
            view?.startAnimation(
                animation
            )
        } else {
            view?.animation?.cancel()
        }
    }

    /**
     * Checks again that the award can be claimed. When the result is non-null with ec 0, the
     * container's queue stops this icon's pulse, clears the container and refetches to redraw. It
     * then runs the stage callback and opens the stage dialog for the award the server returned.
     * Any other result leaves the screen as it was.
     */
    private fun handleStageGet(award: AiBoyFriendApi.Award, iv_stage: ImageView) {
        if (award.canOpen && award.opened.not()) {
            getScope().launch {
                val result = ServiceRegistry.createService(AiBoyFriendApi::class.java)
                    .aiGetAward(award.stageId.toString())
                if (result != null && result.ec == 0) {
                    cl_mood_container?.post {
                        iv_stage.animation?.cancel()
                        clearMoodContainer()
                        handleNonFirstResumeLoad()
                        onStageGetCallback?.invoke()
                        val award = result.data?.award
                        award?.apply {
                            AIBFMoodStageDialogFragment.showFromActivity(this)
                        }
                    }
                }
            }
        }


    }

    private fun bindClickListeners() {
        view_header_click_area?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Takes the taps on the hint text so they don't reach the views underneath.
        tv_ai_bf_mood_values_hint?.setOnClickListener {
            //仅消费点击
        }
        tv_mood_help?.setOnClickListener {
            showHelpDialog()
        }
    }

    /**
     * Does nothing while feelingInfo is null. Otherwise the mood goes into both the title text and
     * the bar's progress on its 0–100 scale.
     */
    private fun updateMoodValue() {
        val aiBoyFriendApi = feelingInfo ?: return
        val moodValue = aiBoyFriendApi.mood
        tv_tv_mood_values_title.text = "我的心情值 $moodValue"
        seek_bar_mood_values?.progress = moodValue
    }

    /**
     * Posted to the help view's queue. It opens the info page from feelingInfo in a child dialog
     * 65% of the screen height tall, and the URL may be null.
     */
    private fun showHelpDialog() {
        tv_mood_help?.post {
            MeteorH5DialogFragment.show(
                childFragmentManager,
                feelingInfo?.info_url,
                (DimensionUtils.getScreenHeight() * 0.65f).toInt()
            )
        }
    }

    /**
     * Posts the setCameraMode call with argument 1, paired with 1, to the bridge LiveData. The off
     * variant below differs only in its argument, 0.
     */
    private fun sendSetCameraModeOn() {
        val jsCallParams = buildJsCallParams("setCameraMode", 1)
        loadServer(IAiBoyFriend::class.java)
            .cocos2dH5JsBridgeData().postValue(Pair(1, jsCallParams))
    }

    private fun sendSetCameraModeOff() {
        val jsCallParams = buildJsCallParams("setCameraMode", 0)
        loadServer(IAiBoyFriend::class.java)
            .cocos2dH5JsBridgeData().postValue(Pair(1, jsCallParams))
    }

    private fun setupContainerTouch() {
        // Takes every touch that reaches the container itself. The award icons inside it still get
        // their clicks first.
        cl_mood_container?.setOnTouchListener { v, event -> true }
    }

    /**
     * A null scheme is ignored. Three fixed schemes are handled here and then close the dialog.
     * Any other scheme goes to SchemeDispatcher, and the dialog stays open.
     */
    private fun dispatchScheme(schemeStr: String?) {
        if (schemeStr == null) {
            return
        }
        when (schemeStr) {
            //打开并引导AI选择
            "handsome://boyFriendMakeDecision" -> {
                loadServer(IAiBoyFriend::class.java).fetchMakeDecision().postValue(true)
                dismissAllowingStateLoss()
            }
            //打开并引导AI引导戳一戳
            "handsome://goBoyFriendPoking" -> {
                sendSetCameraModeOn()
                dismissAllowingStateLoss()
            }
            //打开并引导AI引导聊天
            "handsome://goBoyFriendIM" -> {
                sendSetCameraModeOff()
                dismissAllowingStateLoss()
            }
            else -> {
                SchemeDispatcher.dispatch(schemeStr)
            }

        }
    }

    /**
     * Creates the adapter before bindTasks, because bindTasks does nothing while moodAdapter is
     * null.
     */
    private fun setupRecyclerView() {
        val layoutManager =
            LinearLayoutManager(AppContextHolder.getContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        moodAdapter = SimpleCementAdapter()
        rv_mood_values_list?.layoutManager = layoutManager
        rv_mood_values_list?.adapter = moodAdapter
        rv_mood_values_list?.addItemDecoration(TaskSpacingDecoration())
        bindTasks()
    }


    /**
     * Adds a 30dp bottom offset to the last item only, so the end of the list has extra space
     * below it.
     */
    class TaskSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            val size = parent.adapter?.itemCount ?: (parent.adapter as SimpleCementAdapter).itemCount
            if (position == size - 1) {
                outRect.bottom = DimensionUtils.getDimensionPixelSize(R.dimen.dp_30)
            }
        }
    }

}
