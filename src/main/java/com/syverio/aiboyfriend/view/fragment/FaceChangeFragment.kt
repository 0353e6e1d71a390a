/*
 * Runs a face-change effect screen. It loads effect categories from AiBoyFriendApi and builds one
 * text tab per category. Each tab shows a horizontal list fragment of that category's values.
 * Tapping a value submits a job, polls it until it ends and draws the result on face_dance_iv,
 * which lies over the original image in face_iv. The fields selectedValue and previousValue hold
 * the current result and one level of undo. The restore, return-previous and long-press handlers
 * all read and reset these two fields.
 */
package com.syverio.aiboyfriend.view.fragment

import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.model.AiBoyFriendApi.BeautyChangeTypes
import com.syverio.aiboyfriend.model.AiBoyFriendApi.ChangeFaceJobInfoResult
import com.syverio.aiboyfriend.model.AiBoyFriendApi.ChangeFaceMedia
import com.syverio.aiboyfriend.model.AiBoyFriendApi.Value
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.CommonListFragment
import com.zenmerex.router.BaseModel
import app.util.ResourceUtils as DimensionUtils
import com.syverio.aiboyfriend.view.item.FaceItem
import app.util.AppUtils
import app.image2.ImageLoader
import app.network.Http as ServiceRegistry
import app.analytics.GrowingIoHelper as StatisticsTracker
import app.list.ListState as ListLoadParams
import app.list.ControllerListLoader as ListLoader
import com.syverio.aiboyfriend.view.ConfigurableListFragment
import app.recycler.BaseItem as ListItem
import app.ui.popup.ItemBinder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FaceChangeFragment : BaseTabOptionSimpleFragment() {
    /**
     * Set only after a job finishes with success. It is cleared by the restore and return-previous
     * buttons.
     */
    private var selectedValue: Value? = null
    /**
     * One-step undo target. doFaceChange copies selectedValue into it when a job starts, even if
     * that job later fails, and return-previous consumes it.
     */
    private var previousValue: Value? = null
    private var imageUrl: String? = null
    private var albumImageUrl: String? = null
    /**
     * The progress-bar coroutine started by showLoading. It is cancelled before a new one starts
     * or before the bar is filled, so no two of them write the progress at once.
     */
    private var loadingJob: Job? = null
    /**
     * The list fragment now shown. switchTypeTab hides it before showing another.
     */
    private var currentTypeFragment: Fragment? = null
    /**
     * Sent with both the job request and the save request. It is empty when the argument is
     * missing.
     */
    private var loverId = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_face_change
    }

    override fun initView(view: View) {
    }

    override fun loadData() {

        loverId = arguments?.getString("key_lover") ?: ""
        imageUrl = arguments?.getString("key_image_url")
        albumImageUrl = arguments?.getString("key_fetch_album_image")
        arguments?.getInt("width")
        arguments?.getInt("height")


        // Categories arrive in a coroutine, so tabs appear only when the request returns. A null
        // list adds no tabs.
        AppUtils.scopeOf(viewModel).launch {
            val api = ServiceRegistry.getService(AiBoyFriendApi::class.java)
            val ret = api.beautyChangeTypes()
            ret.data?.lists?.let {
                setTypeList(it)
            }
        }



        // Restore resets both selection fields, disables the task button and clears the overlay.
        // It then reloads the album image if one was passed, or imageUrl otherwise.
        requireView().findViewById<ImageView>(R.id.restore_origin_iv).setOnClickListener {
            // 1. 重置选中效果
            previousValue = null
            selectedValue = null
            setTaskStateEnabled(false)
            // 2. 恢复原图
            requireView().findViewById<ImageView>(R.id.face_dance_iv).setImageDrawable(null)
            if (albumImageUrl != null) {
                ImageLoader.with(this).load(albumImageUrl).into(requireView().findViewById(R.id.face_iv))
            } else {
                ImageLoader.with(this).load(imageUrl).into(requireView().findViewById(R.id.face_iv))
            }
        }

        // Undo goes back only one step. With a stored value, its targetImage (written by
        // doFaceChange) goes back into the overlay. Without one, it falls through to the full
        // restore.
        requireView().findViewById<ImageView>(R.id.icon_return_previous_iv).setOnClickListener {
            // 1. 重置选中效果
            selectedValue = null
            // 2. 恢复上一次换脸结果
            val value = previousValue
            if (value != null) {
                ImageLoader.with(this).load(value.targetImage).into(requireView().findViewById(R.id.face_dance_iv))
                previousValue = null
            } else {
                // 返回原始图片
                requireView().findViewById<ImageView>(R.id.restore_origin_iv).performClick()
            }
        }

        // Each view gets its own listener instance, so each keeps its own once-per-press event
        // flag.
        requireView().findViewById<ImageView>(R.id.look_origin_iv).setOnTouchListener(OriginTouchListener("ai_face_effect_origin_via_long_press_split_button"))
        requireView().findViewById<ImageView>(R.id.face_iv).setOnTouchListener(OriginTouchListener("ai_face_effect_origin_via_long_press_image_view"))

        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            activity?.finish()
        }

        // Runs last, after all listeners are attached, to put the screen into its starting state:
        // original image shown and task button disabled.
        requireView().findViewById<ImageView>(R.id.restore_origin_iv).performClick()
    }

    /**
     * The guard stops tabs from being added twice if data loads again after the group is already
     * filled.
     */
    private fun setTypeList(lists: List<BeautyChangeTypes>?) {
        val group = requireView().findViewById<LinearLayout>(R.id.raw_type_group)
        if (group.childCount > 0) {
            return
        }
        // 这里用于table的显示
        lists?.forEachIndexed { index, valueType ->
            addTypeTab(valueType, index == 0)
        }
    }

    /**
     * While the finger is down or moving, the overlay is gone so the original face_iv shows
     * through. Any other action, including a null event, makes the overlay visible again. It
     * always returns true, so the touched view consumes the whole gesture.
     */
    inner class OriginTouchListener(private val eventId: String) : View.OnTouchListener {
        private var eventSent = false
        private var pressStartTime: Long = 0
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            val action = event?.action
            val faceDanceView = requireView().findViewById<ImageView>(R.id.face_dance_iv)
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                if (pressStartTime == 0L) {
                    pressStartTime = System.currentTimeMillis()
                }
                faceDanceView.visibility = View.GONE
                // ACTION_MOVE repeats many times per press. This flag lets just one analytics
                // event out per press, and release resets it.
                if (!eventSent) {
                    StatisticsTracker.sendCustomEvent(eventId, emptyMap())
                    eventSent = true
                }
            } else {
                eventSent = false
                pressStartTime = 0L
                faceDanceView.visibility = View.VISIBLE
                if (selectedValue != null) {
                    return true
                }
                if (previousValue != null) {
                }
            }
            return true
        }
    }

    /**
     * Each tab is a 60dp-wide RelativeLayout with a centered TextView as its only child. The click
     * handler depends on that shape, because it casts child 0 of every tab to TextView.
     */
    private fun addTypeTab(type: BeautyChangeTypes, isSelected: Boolean) {
        val layoutParams =
            LinearLayout.LayoutParams(DimensionUtils.getPixelSize(R.dimen.dp_60), ViewGroup.LayoutParams.MATCH_PARENT)

        val relativeLayout = RelativeLayout(activity)
        val textViewParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT)


        layoutParams.rightMargin = DimensionUtils.getPixelSize(R.dimen.dp_10)

        val textView = TextView(activity)
        val padding =  DimensionUtils.getPixelSize(R.dimen.dp_5)
        val padingVer =  DimensionUtils.getPixelSize(R.dimen.dp_2)
        textView.setPadding(padding, padingVer, padding, padingVer)
        textView.textSize = 12f
        textView.text = type.title
        textView.gravity = Gravity.CENTER

        // Switches the child fragment first, then restyles every tab. The tapped TextView gets the
        // highlight background and white text, and all the others get a transparent background and
        // grey text.
        textView.setOnClickListener {
            switchTypeTab(type)
            // 获取所有子 TextView 并处理选中逻辑
            val parentLayout = requireView().findViewById<LinearLayout>(R.id.raw_type_group)
            val childCount = parentLayout.childCount

            for (i in 0 until childCount) {
                val childView = parentLayout.getChildAt(i)
                val innerTextView = (childView as ViewGroup).getChildAt(0) as TextView // 假设 TextView 是唯一子视图

                if (textView == innerTextView) {
                    // 设置选中样式
                    innerTextView.setBackgroundResource(R.drawable.bg_tab_face_change)
                    innerTextView.setTextColor(Color.WHITE)
                } else {
                    // 取消选中样式
                    innerTextView.setBackgroundColor(Color.TRANSPARENT)
                    innerTextView.setTextColor(Color.parseColor("#999999"))
                }
            }

        }
        relativeLayout.addView(textView,textViewParams)
        // The tab must be in raw_type_group before the simulated click below, since the click loop
        // looks for it there.
        requireView().findViewById<LinearLayout>(R.id.raw_type_group).addView(relativeLayout, layoutParams)


        // Only the first category is selected, through a real click, so its list fragment is
        // created and shown at once.
        if (isSelected) {
            textView.performClick()
        }
    }

    /**
     * Fragments are kept and toggled with hide and show, keyed by type.title, so a list keeps its
     * state across tab switches. A fragment is created and added to raw_group only on the first
     * visit. Two categories with the same title would share one fragment.
     */
    private fun switchTypeTab(type: BeautyChangeTypes) {
        val transaction = childFragmentManager.beginTransaction()

        // hide 当前显示的Fragment
        currentTypeFragment?.let {
            transaction.hide(it)
        }

        // 显示 type 的Fragment
        val newFragment = childFragmentManager.findFragmentByTag(type.title)?.also { transaction.show(it) }
            ?: createTypeFragment(type).also { newFragment ->
                transaction.add(R.id.raw_group, newFragment, type.title)
            }
        // This commit does not throw if the fragment state has already been saved.
        transaction.commitAllowingStateLoss()
        currentTypeFragment = newFragment
    }

    /**
     * Every category list uses ConfigurableListFragment, fed from the category's own values.
     */
    private fun createTypeFragment(type: BeautyChangeTypes) : CommonListFragment {
        val fragment = ConfigurableListFragment()
        fragment.recyclerConfig = { recyclerView: RecyclerView ->
            for (i in recyclerView.itemDecorationCount - 1 downTo 0) {
                // Old decorations are removed first so that running the config again does not
                // stack spacing.
                recyclerView.removeItemDecorationAt(i)
            }
            recyclerView.addItemDecoration(SpacingItemDecoration())
            recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        }

        fragment.loader = object : ListLoader {
            // The items come from the type's own values, with no request. The loading flag is
            // cleared here so the list does not ask for more.
            override suspend fun fetchData(params: ListLoadParams): List<ListItem<*>> {
                params.loadingState.value = false
                return type.values.map { value -> createFaceItem(value) }
            }
        }
        return fragment
    }

    /**
     * Gives each item 5dp on both sides, and 16dp on the outer edge of the first and last items.
     * For 3 items: position 0 gets left 16 and right 5, position 1 gets 5 and 5, position 2 gets 5
     * and 16. A single item gets 16 on both sides.
     */
    class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            outRect.left = DimensionUtils.getPixelSize(R.dimen.dp_5)
            outRect.right = DimensionUtils.getPixelSize(R.dimen.dp_5)
            if (position == 0) {
                // 第一个条目
                outRect.left = DimensionUtils.getPixelSize(R.dimen.dp_16)
            }

            if (position == (parent.adapter?.itemCount ?: 0) - 1) {
                // 最后一个条目
                outRect.right = DimensionUtils.getPixelSize(R.dimen.dp_16)
            }
        }
    }

    /**
     * The binder ties each list item's click to doFaceChange with that item's own value.
     */
    private fun createFaceItem(value: Value): FaceItem {
        val item = FaceItem(value)
        item.preCallback = FaceItemBinder(this, value)
        return item
    }

    /**
     * The listener is set again on every bind, so a recycled holder always acts on the value of
     * the item it now shows.
     */
    private class FaceItemBinder(private val fragment: FaceChangeFragment, private val value: Value) :
        ItemBinder<FaceItem.Holder> {
        private class FaceItemClickListener(private val binder: FaceItemBinder) : View.OnClickListener {
            override fun onClick(view: View?) {
                binder.fragment.doFaceChange(binder.value)
            }
        }

        override fun bind(holder: FaceItem.Holder) {
            holder.itemView.setOnClickListener(FaceItemClickListener(this))
        }
    }

    /**
     * Submits a job, polls it, then either stops on error or timeout, or shows the result, marks
     * the matching item as checked and enables the task button for saving.
     */
    private fun doFaceChange(value: Value?) {
        AppUtils.scopeOf(viewModel).launch {
            // 处理提交任务逻辑
            // 正在处理进度
            showLoading()
            // 备份选中的值
            previousValue = selectedValue

            val api = ServiceRegistry.getService(AiBoyFriendApi::class.java)
            // When value is null, value?.value.toString() sends the text "null". A null imageUrl
            // is sent as an empty string.
            val jobResult = api.beautyCreateJob(loverId, imageUrl ?: "", value?.value.toString())
            // A rejected submission only hides the loading view. selectedValue stays as it was.
            if (jobResult.ec != 0) {
                // 处理错误逻辑
                setLoadingVisible(false)
                return@launch
            }

            val jobId = jobResult.data?.job_id
            var jobInfoResult: BaseModel<ChangeFaceJobInfoResult>? = null
            var failCount = 0
            var isFailed = false
            // Polls until the response has a nonzero ec or the job state is 2, 4 or 8. The 800 ms wait
            // comes after every request, so a finished job still waits once. After 12 polls it
            // gives up, roughly 9.6 s of waiting plus request time.
            do {
                jobInfoResult = api.beautyJobInfo(jobId ?: "")
                // 等待800毫秒
                delay(800)
                // 计数
                failCount++
                if (failCount >= 12 && isJobPending(jobInfoResult)) {
                    isFailed = true
                    break
                }
            } while (isJobPending(jobInfoResult))

            // A timeout shows a retry toast and leaves selectedValue unchanged.
            if (isFailed) {
                // 处理失败逻辑
                setLoadingVisible(false)
                AppUtils.showToast(this, "处理失败，请重试~")
                return@launch
            }

            // The loop also ends on a nonzero ec, and that case is handled here with no toast.
            if (jobInfoResult?.ec != 0) {
                // 处理错误逻辑
                setLoadingVisible(false)
                return@launch
            }

            val data = jobInfoResult.data
            // States 4 and 8 end as failure, showing the server's tips if present. At this point
            // the loop has ended with ec 0, so only state 2 gets past this check.
            if (data?.job?.state == 8 || data?.job?.state == 4) {
                setLoadingVisible(false)
                // 弹toast
                data?.job?.tips?.let { AppUtils.showToast(this, it) }
                return@launch
            }

            // The new value counts as selected only once the job completes.
            selectedValue = value

            // 处理成功逻辑
            data?.let {
                // This writes targetImage on the same Value object the list item holds. That is
                // where return-previous later reads the image from.
                selectedValue?.targetImage = it.job?.image?.url ?: ""
                ImageLoader.with(this@FaceChangeFragment).load(selectedValue?.targetImage).into(requireView().findViewById(R.id.face_dance_iv))
            }
            // 重置全部item的样式
            childFragmentManager.fragments.filterIsInstance<CommonListFragment>().forEach { fragment ->
                fragment.getAdapter().models.filterIsInstance<FaceItem>().forEach { faceItem ->
                    faceItem.setChecked(false)
                }
                // 遍历 CommonListFragment 下的 models
                fragment.getAdapter().models.filterIsInstance<FaceItem>()
                    .find { "${it.entry.key}_${it.entry.value}" == "${selectedValue?.key}_${selectedValue?.value}" }
                    ?.setChecked(true)
                fragment.getAdapter().notifyDataSetChanged()
            }
            // The task button's listener is replaced on each success, so it captures this job's
            // jobInfoResult and jobId.
            setTaskStateEnabled(true)
            requireView().findViewById<TextView>(R.id.task_state_tv).setOnClickListener {
                AppUtils.scopeOf(viewModel).launch {
                    val data = jobInfoResult.data
                    // 保存换脸结果并打开结果页
                    val imageUrl = data?.job?.image?.url ?: ""
                    // y takes the image width and x takes the height. They are passed in that
                    // order to both photoSave and ChangeFaceMedia.
                    val y = data?.job?.image?.width ?: 0
                    val x = data?.job?.image?.height ?: 0
                    val photoSave = ServiceRegistry.instance.getService(AiBoyFriendApi::class.java)
                    photoSave.photoSave(loverId, 1, imageUrl, y, x, 0)
                    jobId?.let {
                        // ChangeFaceMedia gets the fragment's imageUrl field, the submitted
                        // source, not the result URL held in the local imageUrl above.
                        ChangeFaceResultFragment.launch(it, ChangeFaceMedia(this@FaceChangeFragment.imageUrl, y, x))
                    }
                }
            }
            // On success the bar is filled before the loading view hides. The failure paths hide
            // it at once.
            setLoadingVisible(true)
        }
    }

    /**
     * A null result counts as pending. A nonzero ec ends polling. With ec 0, only states 2, 4 and
     * 8 end it. For example: ec 0 with state 1 or state null means pending, and ec 5 means stop.
     */
    private fun isJobPending(result: BaseModel<ChangeFaceJobInfoResult>?): Boolean {
        val state = result?.data?.job?.state
        return result == null || (result.ec == 0 && state != 2 && state != 4 && state != 8)
    }

    /**
     * Only the clickable flag and the look change here. The click listener, once set, stays
     * attached.
     */
    private fun setTaskStateEnabled(isEnabled: Boolean) {
        val taskStateTextView = requireView().findViewById<TextView>(R.id.task_state_tv)
        taskStateTextView.isClickable = isEnabled
        taskStateTextView.setTextColor(if (isEnabled) Color.WHITE else Color.parseColor("#999999"))
        taskStateTextView.background = DimensionUtils.getDrawable(if (isEnabled) R.drawable.bg_fe97c2_r2 else R.drawable.bg_eeeeee_r2)
    }

    /**
     * The progress coroutine is cancelled first so it cannot overwrite the full bar. With true,
     * the bar reaches 100 after 200 ms and the view hides 500 ms later. With false, the view hides
     * at once.
     */
    private fun setLoadingVisible(isVisible: Boolean) {
        loadingJob?.cancel()
        if (isVisible) {
            AppUtils.scopeOf(viewModel).launch {
                // 处理seekbar，稍后进度置满再隐藏加载视图
                delay(200)
                requireView().findViewById<SeekBar>(R.id.seek_bar).progress = 100
                delay(500)
                requireView().findViewById<RelativeLayout>(R.id.loading_container).visibility = View.GONE
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.loading_container).visibility = View.GONE
        }
    }

    /**
     * The bar resets to 0, then rises to 20, 40, 60 and 80 at one-second steps and stops at 80. A
     * job that polls for about 9.6 s leaves it at 80 until setLoadingVisible fills it.
     */
    private fun showLoading() {
        requireView().findViewById<RelativeLayout>(R.id.loading_container).visibility = View.VISIBLE
        // 处理seekbar，进度从0开始每秒增加20
        val seekBar = requireView().findViewById<SeekBar>(R.id.seek_bar)
        seekBar.progress = 0
        loadingJob?.cancel()
        loadingJob = AppUtils.scopeOf(viewModel).launch {
            for (i in 0..3) {
                delay(1000)
                seekBar.progress = 20 * (i + 1)
            }
        }
    }

}
