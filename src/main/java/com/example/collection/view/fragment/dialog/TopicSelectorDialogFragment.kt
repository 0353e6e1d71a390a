/*
 * Shows a bottom-anchored topic picker that lists topics, searches them as the user types, and
 * reports the chosen topic to listeners before closing. A TopicSelectorViewModel created in
 * onCreateDialog loads the list, and its topicList updates are wrapped as TopicSelectItem rows in
 * an ItemAdapter. Taps on rows go through onTopicClicked, which may first create the topic over
 * the network, and then through deliverSelection, which checks the Builder-supplied selected id
 * and the topic status before calling listeners. onAttach must run before the other callbacks
 * because they all use the stored activity.
 */
package com.example.collection.view.fragment.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.collection.recommend.EmptyRecommendHolder
import app.collection.recommend.TopicSelectItem
import collection.viewmodel.TopicSelectorViewModel
import app.util.ResourceUtils as DensityUtils
import app.util.ResourceUtils
import app.toast.ToastUtils
import app.keyboard.KeyboardVisibilityHelper
import app.network.Http
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import app.recycler.binder.CementBinder
import com.zenmerex.base.dialog.core.DialogBuilder
import com.example.collection.R
import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.router.collection.IOnTopicDialogClickListener
import com.zenmerex.router.collection.SelTopicInfo
import com.zenmerex.router.collection.TopicInfo
import kotlinx.coroutines.launch

/**
 * Bottom dialog for searching and selecting a topic.
 */
class TopicSelectorDialogFragment : BaseDialogFragment() {

    /**
     * Hides the keyboard when a topic is tapped; onDestroy releases and nulls it, so later
     * hideKeyboard calls through ?. do nothing.
     */
    private var disposables: KeyboardVisibilityHelper? = KeyboardVisibilityHelper()
    /**
     * Assigned in onAttach and used by onCreateDialog, onStart and buildContent for dialog,
     * drawable, dimension and inflater lookups.
     */
    private lateinit var activity: Activity

    private lateinit var viewModel: TopicSelectorViewModel
    /**
     * Nullable so setTopics and registerItemBinders, which use adapter?., do nothing until
     * initRecyclerView has created it.
     */
    private var adapter: ItemAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchEditText: EditText

    private fun getLayoutId(): Int {
        return R.layout.collection_topic_selector_layout
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host context is not an Activity.
        activity = context as Activity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The view model is created and the first full topic load starts before the Dialog exists.
        initViewModel()
        return Dialog(activity, R.style.SDL_DialogNoDimStyle)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables?.release()
        disposables = null
    }

    override fun onStart() {
        super.onStart()
        val window: Window? = dialog?.window!!
        if (window != null) {
            val drawable: Drawable? =
                    ContextCompat.getDrawable(activity, R.color.transparent)
            window.setBackgroundDrawable(drawable)
            val displayHeight: Float = DensityUtils.getScreenHeight(activity).toFloat()
            val statusHeight: Float = DensityUtils.getStatusBarHeight(activity).toFloat()
            val titleHeight: Float = resources.getDimension(R.dimen.dp_44)
            val diff: Float = resources.getDimension(R.dimen.dp_20)

            // Leaves the status bar and the two dimension gaps uncovered, e.g. a 2000px screen,
            // 100px status bar, 130px title and 60px diff give a 1710px dialog.
            val dialogHeight: Float =
                    displayHeight - statusHeight - titleHeight - diff;
            val params: WindowManager.LayoutParams = dialog?.window!!.attributes
            // Pins the window to the bottom at full width so the computed height fills the screen
            // from the bottom up.
            params.gravity = Gravity.BOTTOM
            params.width = LinearLayout.LayoutParams.MATCH_PARENT
            params.height = dialogHeight.toInt()
            window.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because bindCloseButton calls requireView, which throws before a view exists.
        bindCloseButton()
    }

    override fun buildContent(builder: BaseDialogFragment.ContentViewBuilder): BaseDialogFragment.ContentViewBuilder {
        val contentView: View =
                LayoutInflater.from(activity).inflate(getLayoutId(), null)
        initRecyclerView(contentView)
        initSearchInput(contentView)
        return builder?.apply { setCustomView(contentView) }!!
    }

    /**
     * A getter, so listeners are looked up again on every access.
     */
    private val topicClickListeners: List<IOnTopicDialogClickListener>
        get() = getListeners(IOnTopicDialogClickListener::class.java)

    private fun bindCloseButton() {
        requireView().findViewById<ImageView>(R.id.iv_topic_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissSafely()
            }
        })
    }

    private fun registerItemBinders() {
    // Forwards taps on topic rows, with the row's SelTopicInfo, to onTopicClicked; other item
    // types are ignored by the is check.
    adapter?.addBinder(object : CementBinder<TopicSelectItem.TopicSelectHolder>(TopicSelectItem.TopicSelectHolder::class.java) {
    override fun onBind(viewHolder: TopicSelectItem.TopicSelectHolder): View {
    return viewHolder.itemView
}

    override fun onClick(view: View, holder: TopicSelectItem.TopicSelectHolder, position: Int, rawModel: BaseItem<*>) {
    if (rawModel is TopicSelectItem) {
        onTopicClicked(position, rawModel.mSelTopicInfo);
    }
}
})
    // Rows with an EmptyRecommendHolder are bound but taps on them do nothing.
    adapter?.addBinder(object : CementBinder<EmptyRecommendHolder>(EmptyRecommendHolder::class.java) {
    override fun onBind(viewHolder: EmptyRecommendHolder): View {
    return viewHolder.itemView
}

    override fun onClick(view: View, holder: EmptyRecommendHolder, position: Int, rawModel: BaseItem<*>) {}
    })
    }

    private fun initRecyclerView(contentView: View) {
        recyclerView = contentView.findViewById(R.id.rv_topic_list)
        adapter = ItemAdapter()
        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView.setLayoutManager(linearLayoutManager)
        recyclerView.setAdapter(adapter)
        // Runs after the adapter is assigned, because registerItemBinders reaches it through
        // adapter?. and would otherwise register nothing.
        registerItemBinders()
    }

    private fun initSearchInput(contentView: View) {
        searchEditText = contentView.findViewById(R.id.et_topic_search)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                onSearchTextChanged(s)
            }
        })
    }

    private fun initViewModel() {
        // Scoped to this fragment, so the same view model survives configuration changes of this
        // dialog.
        viewModel = ViewModelProvider(this).get<TopicSelectorViewModel>(TopicSelectorViewModel::class.java)
        viewModel.loadTopics()
        // Observed with the fragment as lifecycle owner; a null list leaves the current rows
        // unchanged.
        viewModel.topicList.observe(this, Observer<List<TopicInfo>> { topics ->
                if (topics != null) {
                    setTopics(topics)
                }
            })
    }

    private fun onSearchTextChanged(editable: Editable?) {
        val keyword: String = editable.toString()
        // Clearing the search box reloads the full list instead of searching for an empty keyword.
        if (keyword.isEmpty()) {
            viewModel.loadTopics()
        } else {
            viewModel.searchTopic(keyword)
        }
    }

    private fun onTopicClicked(position: Int, topic: SelTopicInfo?) {
        // 点击话题后随即收起键盘；未创建的话题（status 为 0）先创建再回传。
        topic?.let { it ->
            disposables?.hideKeyboard(requireView().findViewById(R.id.et_topic_search))
            // A status of 0 marks a topic that does not exist yet, so it is created by title
            // before being delivered.
            if (it.mTopic.status == 0) {
                // Delivery happens only if the response is non-null, ec is 0 and data carries a
                // topic; any other outcome leaves the dialog open with no message.
                viewModel.viewModelScope.launch {
                    val api: TopicApi = Http.createService(TopicApi::class.java)
                    api.createTopic(it.mTopic.title)?.let { topicApiModel ->
                        if (topicApiModel.ec == 0) {
                            val topicNew = topicApiModel.data?.topic
                            if (topicNew != null) {
                                val createTopic = SelTopicInfo(false, topicNew)
                                deliverSelection(position, createTopic)
                            }
                        }
                    }
                }
                // Returns so the uncreated topic is not delivered; the coroutine delivers the
                // created one later.
                return
            }
        }
        // Also reached with a null topic, which skips every check in deliverSelection and passes
        // null to listeners before dismissing.
        deliverSelection(position, topic)
    }

    private fun deliverSelection(position: Int, topic: SelTopicInfo?) {
        // 选择结果统一回传给监听器，并在 topic 为空时正常关闭弹层。
        topic?.let {
            val args = arguments
            if (args != null) {
                // The id comes from the arguments built by Builder.buildArguments, "" when
                // setTopicId was never called.
                val id = args.getString(Builder.SELECTED_TOPIC_ID)
                if (id != null && id == it.mTopic?.id) {
                    // Picking the already selected topic sends null, shows a toast and returns
                    // from deliverSelection inside the first listener's iteration; with no
                    // listeners it falls through to the status check.
                    topicClickListeners.forEach { listener ->
                        listener.onTopicDialogClick(position, null)
                        ToastUtils.showToastNoGravity("您已选择该话题")
                        return
                    }
                }
            }
            // Only status 2 goes on to delivery and dismissal; every other status shows a message
            // and returns with the dialog still open.
            if(it.mTopic?.status == 2){

            } else {
                val waitingTips = it.mTopic?.topic_waiting_tips
                if (waitingTips != null) {
                    // Non-empty tips are shown, an empty string shows nothing, and only null tips
                    // fall back to the meteor_no_add_topic string.
                    var lengthTips : Int = waitingTips.length
                    if(lengthTips > 0){
                        ToastUtils.showToastCatching(waitingTips)
                    }
                } else {
                    ToastUtils.showToastNoGravity(
                        ResourceUtils.getString(R.string.meteor_no_add_topic))
                }
                return
            }
        }
        // Each listener gets the same position and topic before the dialog closes.
        topicClickListeners.forEach { listener ->
            listener.onTopicDialogClick(position, topic)
        }
        dismissSafely()
    }

    private fun setTopics(topics: List<TopicInfo>) {
        val items: MutableList<BaseItem<*>> = mutableListOf()
        for (topic in topics) {
            val setTopicInfo = SelTopicInfo(false, topic)
            items.add(TopicSelectItem(setTopicInfo))
        }
        adapter?.setItems(items)
    }

    /**
     * Skips dismissal when the fragment is no longer added, and allows state loss so closing after
     * onSaveInstanceState does not throw.
     */
    private fun dismissSafely() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Carries the currently selected topic id into the fragment's arguments under
     * SELECTED_TOPIC_ID.
     */
    class Builder(
            context: Context,
            fragmentManager: FragmentManager,
            dialogFragmentClass: Class<out TopicSelectorDialogFragment>)
        : DialogBuilder(context,
                fragmentManager,
                dialogFragmentClass){

        /**
         * Stays "" unless setTopicId is called, so the duplicate-selection check matches no real
         * id.
         */
        private var topicId : String  = ""

        /**
         * Adds no extra setup; it returns this builder so calls can be chained.
         */
        override fun build(): DialogBuilder {
            self()
            return this
        }

        override fun buildArguments(): Bundle {
            return Bundle().apply {
                putString(SELECTED_TOPIC_ID, topicId)
            }
        }

        fun setTopicId(topicId: String) : Builder{
            this.topicId = topicId
            return this
        }

        fun self() : Builder{
            return this
        }

        companion object {
            const val SELECTED_TOPIC_ID = "selected_topic_id"
        }
    }

    companion object {

        /**
         * Shows nothing if a fragment with the given tag is already in the activity's fragment
         * manager, so repeated calls do not stack dialogs.
         */
        fun show(mFragmentActivity: FragmentActivity, selectedTopicId: String, mFragmentFlag: String) {
            val manager = mFragmentActivity.supportFragmentManager
            if (manager.findFragmentByTag(mFragmentFlag) == null){
                createBuilder(mFragmentActivity, manager).run {
                    setTopicId(selectedTopicId)
                    show(mFragmentFlag)
                }
            }
        }

        fun createBuilder(context: Context,
                          manager: FragmentManager): Builder {
            // Always builds this exact fragment class.
            return Builder(context, manager, TopicSelectorDialogFragment::class.java)}

    }
}
