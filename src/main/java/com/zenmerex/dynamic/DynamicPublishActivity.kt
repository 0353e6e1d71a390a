/*
 * Builds the screen for publishing a post, made of a tab row that swaps publish fragments, a
 * description box, a toolbar publish button and a wrapping list of chosen topics. State is shared
 * through the activity-scoped PkViewModel: the description text, its length limit, the publish
 * state and the selected topic list all live there, and selectedTopics is the same list object as
 * the view model's. The topic list always ends with an "add" entry while fewer than six topics are
 * chosen. Tapping that entry opens a topic selector dialog, which reports back through
 * onTopicDialogClick into addTopic. A topic id passed in the intent is fetched and added the same
 * way once its details arrive.
 */
package com.zenmerex.dynamic

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.collection.IOnTopicDialogClickListener
import com.zenmerex.router.collection.ITopicSelector
import com.zenmerex.router.collection.SelTopicInfo
import com.zenmerex.router.content.ITopicDetails
import com.zenmerex.router.loadServer
import kotlinx.android.synthetic.main.activity_dynamic_publusher.*
import shared.app.Logger
import shared.app.page.toolbar.ToolbarAction
import shared.app.page.toolbar.ToolbarActionBase
import shared.app.publish.PkViewModel
import shared.app.publish.topic.AddTopicItem
import shared.app.publish.topic.AddTopicItem.AddTopicHolder
import shared.app.publish.topic.SelectedTopicItem
import shared.app.publish.topic.SelectedTopicItem.SelectedTopicHolder
import shared.app.widget.list.AdapterItem
import shared.app.widget.list.TopicAdapter
import shared.app.widget.list.hook.TypedItemBinder
import shared.ui.util.StatusBarUtils
import shared.ui.util.UIUtils
import shared.ui.util.toast.ToastUtils

class DynamicPublishActivity : BaseToolbarActivity(), IOnTopicDialogClickListener {
    lateinit var publishViewModel: PkViewModel
    private var topicAdapter: TopicAdapter? = null
    /**
     * The single "add" entry instance; addTopic and removeTopic find it by identity to decide
     * where to insert and whether to restore it.
     */
    private val addTopicItem = AddTopicItem(UIUtils.getString(R.string.collection_favorites_add_top))
    /**
     * Points at publishViewModel.selectedTopicList (assigned in onCreate), so clearing and
     * refilling it in refreshSelectedTopics changes the view model's list directly.
     */
    lateinit var selectedTopics: MutableList<SelTopicInfo>
    lateinit var publishBtn: TextView
    /**
     * Flexbox in ROW and WRAP mode lets topic chips flow onto new lines; the list starts holding
     * only the add entry.
     */
    private fun setupTopicList() {
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.WRAP
        topicAdapter = TopicAdapter()
        rv_add_topic.layoutManager = layoutManager
        rv_add_topic.adapter = topicAdapter
        topicAdapter?.add(addTopicItem)
        setupAdapterListeners()
    }

    /**
     * Only runs when the intent carries a "topic_id" extra; the observer is registered before the
     * fetch so the fetched result is not missed.
     */
    private fun loadTopicFromIntent() {
        val topicId = intent?.extras?.getString("topic_id")
        if (topicId != null) {
            var lastTopicId: String? = null
            loadServer(ITopicDetails::class.java).topicDetailLiveData()
                ?.observe(this, Observer {
                    if (it != null) {
                        Logger.i("--topicInfo--" + it.id)
                        // The live data may emit the same topic more than once; lastTopicId makes
                        // sure the intent topic is added only the first time it matches.
                        if (topicId == it.id && lastTopicId != it.id) {
                            addTopic(SelTopicInfo(false, it))
                            lastTopicId = it.id
                        }
                    }
                })
            loadServer(ITopicDetails::class.java).fetchTopicDetail(topicId)
        }
    }
    /**
     * Inserts a chosen topic just before the trailing add entry. With only the add entry present
     * (count 1) it inserts at 0; with two chosen topics plus the add entry (count 3) it inserts at
     * 2.
     */
    fun addTopic(info: SelTopicInfo?) {
        topicAdapter?.let {
            var addable = false
            val count = it.dataModels.size
            val addIndex: Int
            addIndex = if (count > 1) {
                count - 1
            } else {
                0
            }
            var addExclusive = false
            // Scans the current chips to see if an exclusive topic is already chosen, because at
            // most one exclusive topic is allowed.
            for (item in it.dataModels) {
                if (item is SelectedTopicItem) {
                    val selTopicInfo = item.info
                    if (selTopicInfo != null && selTopicInfo.mTopic.exclusive) {
                        addExclusive = true

                    }
                }
            }
            if (info?.mTopic?.exclusive == true) {
                if (addExclusive) {
                    ToastUtils.show(UIUtils.getString(R.string.meteor_exclusive_topic))
                    // This return leaves addTopic itself (let is inline), so refreshSelectedTopics
                    // is skipped when an exclusive topic is rejected.
                    return
                } else {
                    addable = true
                }
            } else {
                addable = true
            }
            if (addable && info != null) {
                // Nothing is added once the add entry is gone, which caps the list at six chosen
                // topics.
                if (it.dataModels.contains(addTopicItem)) {
                    it.add(addIndex, SelectedTopicItem(info))
                    // The add entry is dropped once the list is full
                    if (it.dataModels.size >= 7) {
                        it.remove(addTopicItem)
                    }
                }
            }
        }
        refreshSelectedTopics()
    }

    /**
     * Tapping a chosen chip removes it. If fewer than six items remain and the last one is not the
     * add entry, the add entry is appended again. For example, removing one of six topics leaves
     * five items, so the add entry comes back.
     */
    fun removeTopic(rawModel: AdapterItem<*>?) {
        if (rawModel is SelectedTopicItem) {
            topicAdapter?.let {
                it.remove(rawModel)
                val count = it.dataModels.size
                if (count < 6) {
                    if (it.getItem(count - 1) !is AddTopicItem) {
                        it.add(addTopicItem)
                    }
                }

            }
        }
        refreshSelectedTopics()
    }

    private fun setupAdapterListeners() {
        topicAdapter?.register(object : TypedItemBinder<AddTopicHolder>(AddTopicHolder::class.java) {
            override fun getClickView(viewHolder: AddTopicHolder): View {
                return viewHolder.itemView
            }

            override fun onItemClick(
                view: View,
                viewHolder: AddTopicHolder,
                position: Int,
                rawModel: AdapterItem<*>
            ) {
                // The selection is rebuilt first so the filter ids reflect the chips as they are
                // now.
                refreshSelectedTopics()
                val filterIds = StringBuilder()
                if (selectedTopics.size == 0) {
                    filterIds.append("")
                } else {
                    // Chosen topic ids are joined with commas, for example "12,34", and passed to
                    // the selector as its filter string.
                    filterIds.append(publishViewModel.selectedTopicList.joinToString(",") { it.mTopic.id })
                }
                loadServer(ITopicSelector::class.java).showDialogFragment(
                    this@DynamicPublishActivity,
                    filterIds.toString(),
                    "topicselector"
                )

            }

        })
        topicAdapter?.register(object :
            TypedItemBinder<SelectedTopicHolder>(SelectedTopicHolder::class.java) {
            override fun getClickView(viewHolder: SelectedTopicHolder): View {
                return viewHolder.itemView
            }

            override fun onItemClick(
                view: View,
                viewHolder: SelectedTopicHolder,
                position: Int,
                rawModel: AdapterItem<*>
            ) {
                removeTopic(rawModel)
            }
        })
    }

    /**
     * Rebuilds the shared selected list from the adapter in display order, skipping the add entry.
     */
    private fun refreshSelectedTopics() {
        selectedTopics.clear()
        topicAdapter?.let {
            for (item in it.dataModels) {
                if (item is SelectedTopicItem) {
                    selectedTopics.add(item.info)
                }
            }
        }
    }

    override fun createRightAction(): ToolbarActionBase? {
        return ToolbarAction(text = "发布动态").also {
            it.setIconRes(R.drawable.icon_grey_arrow_right)
            // publishBtn is a lateinit field that is set only when the toolbar runs this lambda,
            // so it must exist before publishAction first emits.
            it.customView = { container: ViewGroup ->
                publishBtn = TextView(this@DynamicPublishActivity)
                publishBtn.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.sp_14)
                )
                publishBtn.text = "发布"
                publishBtn.setTextColor(resources.getColor(R.color.color_999999))
                val layoutParams =
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                layoutParams.rightMargin =
                    resources.getDimensionPixelOffset(R.dimen.dp_16)
                container.addView(publishBtn, layoutParams)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(R.layout.activity_dynamic_publusher)
        publishViewModel = ViewModelProvider(this).get(PkViewModel::class.java)
        selectedTopics = publishViewModel.selectedTopicList
        // The three tab labels and the three fragment classes are matched by index.
        val views = arrayOf<TextView>(graphic_tv, pk_tv, score_tv)
        val clz =
            arrayOf<Class<out BaseTabOptionSimpleFragment>>(
                PublishGraphicFragment::class.java,
                PublishPKFragment::class.java, PublishScoreFragment::class.java
            )
        val tapIndex = intent.getIntExtra("position", 0)
        // Position 0 shows all three tabs. Any other position hands selectTab one-element arrays.
        // For example, position 2 passes only score_tv and PublishScoreFragment, so no other tab
        // can be switched to.
        if (tapIndex == 0) {
            selectTab(views, tapIndex, clz)
        } else {
            val models = arrayOf<TextView>(views[tapIndex])
            selectTab(models, 0, arrayOf(clz[tapIndex]))

        }
        editTextTextMultiLine.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The LengthFilter set below already caps input; this toast shows when the trimmed
                // text reaches the limit.
                if (s.toString().trim().length >= publishViewModel.descInputLength.value!!) {
                    Toast.makeText(
                        this@DynamicPublishActivity,
                        "最长可输入" + publishViewModel.descInputLength.value + "个文字",
                        Toast.LENGTH_SHORT
                    ).show()

                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit is mirrored into the view model, which is where the publish logic
                // reads the description.
                publishViewModel.description.value = s.toString()


            }


        })
        // Replaces all input filters with one length cap each time the limit changes.
        publishViewModel.descInputLength.observe(this, Observer {
            editTextTextMultiLine.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(it)
            )
        })
        publishViewModel.publishAction.observe(this, Observer {
            // The button is highlighted only when the emitted flag and canPublish() both hold. The
            // click listener is replaced on every emission with a wrapper around the emitted
            // action.
            publishBtn.isSelected = it.first && publishViewModel.canPublish()
            if (publishBtn.isSelected) {
                publishBtn.setTextColor(resources.getColor(R.color.color_C7B370))

            } else {
                publishBtn.setTextColor(resources.getColor(R.color.color_999999))

            }
            publishBtn.setOnClickListener(PkViewModel.ClickWrapper(it.second, publishViewModel))
        })

        // Runs after selectedTopics is assigned, because addTopic and refreshSelectedTopics use
        // it.
        setupTopicList()
        loadTopicFromIntent()
    }

    /**
     * Clicking any tab posts a fixed pkType pair and calls selectTab again, which re-registers
     * every listener, clears all selection states and selects the tapped tab.
     */
    private fun selectTab(
        tviews: Array<TextView>,
        index: Int,
        clz: Array<out Class<out BaseTabOptionSimpleFragment>>
    ) {
        for ((selectindex, textView) in tviews.withIndex()) {
            textView.setOnClickListener { v: View? ->
                publishViewModel.pkType.postValue(Pair("人物", 1))
                selectTab(tviews, selectindex, clz)

            }
            textView.isSelected = false
        }
        tviews[index]!!.isSelected = true
        val args = Bundle()
        // replace() creates the fragment from its class with an empty Bundle.
        // commitNowAllowingStateLoss runs the swap right away and does not throw if the state has
        // already been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_container_rl, clz[index], args)
            .commitNowAllowingStateLoss()
    }

    /**
     * Callback from the topic selector dialog. Each pick goes through the same exclusivity and
     * capacity checks in addTopic.
     */
    override fun onTopicDialogClick(position: Int, info: SelTopicInfo?) {
        addTopic(info)
    }
}
