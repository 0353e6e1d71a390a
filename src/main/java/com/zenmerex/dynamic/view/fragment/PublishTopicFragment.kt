/*
 * Lets the user choose up to six topics: a horizontal list shows the chosen topics, and a wrapping
 * list shows recommended topics fetched through TopicApi. loadData builds both lists, can
 * preselect one topic whose id comes in the arguments, and wires a button that opens a topic
 * selector dialog; the dialog's picks come back through onTopicDialogClick. Every addition goes
 * through addTopicToSelected, which enforces the six-topic cap, rejects duplicate ids and allows
 * at most one exclusive topic. Tapping a recommendation moves it into the chosen list. Tapping a
 * chosen topic removes it and returns it to the recommendations if it carries a non-negative
 * recommendIndex.
 */
package com.zenmerex.dynamic.view.fragment

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ResourceUtils
import app.toast.ToastUtils
import com.galravan.mmutil.Constant
import com.example.collection.view.fragment.dialog.TopicSelectorDialogFragment
import com.google.android.flexbox.FlexboxLayoutManager
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.AdjectiveInitiator
import app.network.Http
import com.zenmerex.dynamic.R
import app.dynamic.scoreitem.TopicAdapter
import app.dynamic.scoreitem.TopicRecommendAdapter
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.router.collection.IOnTopicDialogClickListener
import com.zenmerex.router.collection.SelTopicInfo
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import app.recycler.binder.CementBinder
import app.navigation.viewModelScope
import kotlinx.coroutines.launch

class PublishTopicFragment : BaseTabOptionSimpleFragment(), IOnTopicDialogClickListener {

    /**
     * Holds the chosen topics as TopicAdapter items; stays null until initAddTopicList runs, and
     * addTopicToSelected returns false while it is null.
     */
    var addTopicAdapter: ItemAdapter? = null
    var recommendAdapter: ItemAdapter? = null
    /**
     * Collects every fetched recommendation wrapper; the whole list is handed to recommendAdapter
     * after the fetch.
     */
    val recommendModels: MutableList<TopicRecommendAdapter> = ArrayList()
    /**
     * Recomputed from the current chosen list on each addTopicToSelected call and read only there.
     */
    private var hasExclusiveTopic = false

    companion object {
        /**
         * Cap on chosen topics: with five already chosen a sixth is inserted, and with six the add
         * is refused.
         */
        const val TOPIC_MAX_COUNT: Int = 6
        /**
         * Argument key whose value, if present, is fetched and preselected.
         */
        const val TOPIC_DETAILS_ID = "topic_id"
    }

    override fun getLayoutId(): Int = R.layout.fragment_topic


    override fun initView(view: View?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    override fun loadData() {
        // The chosen list must exist before the detail fetch reaches addTopicToSelected, which
        // returns false while addTopicAdapter is null.
        initAddTopicList()
        initRecommendList()
        arguments?.getString(TOPIC_DETAILS_ID)?.let {
            handleFetchTopicDetail(it)
        }
        requireView().findViewById<TextView>(R.id.tv_collection_topic).setOnClickListener {

            activity?.let {
                val selectTopicIds = getSelectedTopicIds()
                // Stays empty when nothing is chosen; ids ["3", "8"] become "3,8".
                var topicIdStr = ""
                selectTopicIds?.let {
                    topicIdStr = selectTopicIds.joinToString(separator = ",")
                }

                TopicSelectorDialogFragment.show(
                    it,
                    topicIdStr, "TopicSelectorDialogFragment"
                )

            }
        }
    }

    private fun handleFetchTopicDetail(topicId: String) {
        viewModel.viewModelScope.launch {
            val request = LinkedHashMap<String, String>()
            request[Constant.TOPIC_ID] = topicId
            val details = Http.createService(TopicApi::class.java)
                .fetchTopicDetails(request)

            val topic = details.data?.topic
            // Only a zero ec with a non-null topic is added; any other response is silently
            // dropped.
            if (details.ec == 0 && topic != null) {
                val selTopic = SelTopicInfo(false, topic)
                addTopicToSelected(selTopic)
            }
        }
    }

    /**
     * Gives every item, including the first, a left inset of spacing pixels and no other offset.
     */
    class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = spacing
        }
    }


    private fun initRecommendList() {
        val flexboxLayoutManager = FlexboxLayoutManager(activity)
        // Flexbox row direction that wraps onto new lines and packs items to the start.
        flexboxLayoutManager.flexDirection = 0
        flexboxLayoutManager.flexWrap = 1
        flexboxLayoutManager.justifyContent = 0

        recommendAdapter = ItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_recommend_topic).layoutManager =
            flexboxLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_recommend_topic).adapter = recommendAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_recommend_topic)
            .addItemDecoration(SpacingItemDecoration(ResourceUtils.getDimensionPixelSize(R.dimen.dp_10)))
        fetchRecommendTopic()

        bindRecommendClicks()
    }

    private fun fetchRecommendTopic() {
        viewModel.viewModelScope.launch {
            val recommendTopics = Http.createService(TopicApi::class.java).fetchRecommendedTopics()
            if (recommendTopics.ec == 0) {
                recommendTopics.data?.lists?.forEach {
                    val selTopic = SelTopicInfo(true, it)
                    recommendModels.add(TopicRecommendAdapter(selTopic))
                    // The separator line is shown once any recommendation arrives; the view is
                    // null-checked because the response can come back after the fragment's view is
                    // gone.
                    if (view?.findViewById<View>(R.id.select_favorite_topic_line) != null) {
                        view?.findViewById<View>(R.id.select_favorite_topic_line)?.visibility = View.VISIBLE
                    }
                }
                // Replaces the adapter's items with the whole accumulated list.
                recommendAdapter?.setItems(recommendModels as Collection<BaseItem<*>>)
            }
        }
    }

    private fun bindRecommendClicks() {
        recommendAdapter?.addBinder(object : CementBinder<TopicRecommendAdapter.TopicRecommendHolder>(
            TopicRecommendAdapter.TopicRecommendHolder::class.java
        ) {
            override fun onClick(
                view: View,
                viewHolder: TopicRecommendAdapter.TopicRecommendHolder,
                modelPosition: Int,
                rawModel: BaseItem<*>
            ) {
                handleRecommendClick(rawModel, modelPosition)
            }

            override fun onBind(viewHolder: TopicRecommendAdapter.TopicRecommendHolder): View = viewHolder.itemView
        })
    }

    /**
     * Rejects a second exclusive topic up front, records the clicked position so a later removal
     * can restore it, and drops the recommendation from its list only when the add succeeds.
     */
    private fun handleRecommendClick(rawModel: BaseItem<*>, modelPosition: Int) {
        if (rawModel is TopicRecommendAdapter) {
            val items = addTopicAdapter?.models
            var exclusiveTopic = false
            items?.forEach {
                if (it is TopicAdapter) {
                    if (it.selTopic?.mTopic?.exclusive == true) {
                        exclusiveTopic = true
                    }
                }
            }
            if (rawModel.selTopic?.mTopic?.exclusive == true && exclusiveTopic) {
                ToastUtils.showToastNoGravity(ResourceUtils.getString(R.string.meteor_exclusive_topic))
                return
            }
            // Set before the add is attempted, so the index stays on the topic even if the add
            // fails.
            rawModel.selTopic?.recommendIndex = modelPosition
            if (addTopicToSelected(rawModel.selTopic)) recommendAdapter?.removeModel(rawModel)
            else {
                // addTopicToSelected already shows toasts for duplicates and exclusive clashes, so
                // this toast covers only the full-list case.
                if ((addTopicAdapter?.models?.size ?: 0) >= TOPIC_MAX_COUNT) {
                    ToastUtils.showToastCatching(ResourceUtils.getString(R.string.meteor_maximum_topics_hint))
                }
            }
        }
    }

    private fun initAddTopicList() {
        val layoutManager = LinearLayoutManager(AdjectiveInitiator.appContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        addTopicAdapter = ItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_add_topic).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_add_topic).adapter = addTopicAdapter
        bindAddTopicClicks()
    }

    private fun bindAddTopicClicks() {
        addTopicAdapter?.addBinder(object :
            CementBinder<TopicAdapter.TopicHolder>(TopicAdapter.TopicHolder::class.java) {
            override fun onBind(viewHolder: TopicAdapter.TopicHolder): View = viewHolder.itemView

            override fun onClick(
                view: View,
                viewHolder: TopicAdapter.TopicHolder,
                modelPosition: Int,
                rawModel: BaseItem<*>
            ) {
                removeSelectedTopic(rawModel)
            }
        })
    }

    private fun removeSelectedTopic(rawModel: BaseItem<*>) {
        if (rawModel is TopicAdapter) {
            addTopicAdapter?.removeModel(rawModel)
            restoreRecommendTopic(rawModel)
        }
    }

    /**
     * Returns true only when the topic was inserted. Insert position: with 0 or 1 items it is 0;
     * with 4 items it is 3, just before the current last item.
     */
    private fun addTopicToSelected(selTopic: SelTopicInfo?): Boolean {
        if (selTopic == null) return false
        val adapter = addTopicAdapter ?: return false
        val size = adapter.models.size
        var addIndex = if (size > 1)
            size - 1
        else
            0

        //exclusive is true
        hasExclusiveTopic = adapter.getModels()?.find { it is TopicAdapter && it.selTopic?.mTopic?.exclusive == true } != null
        // At most one exclusive topic may be chosen; a second one is refused with a toast.
        if (selTopic.mTopic?.exclusive == true && hasExclusiveTopic) {
            ToastUtils.showToastNoGravity(ResourceUtils.getString(R.string.meteor_exclusive_topic))
            return false
        }
        // Topics are matched by id; because forEach is inline, the return exits this method, not
        // just the lambda.
        adapter.getModels()?.forEach {
            if (it is TopicAdapter) {
                if (it.selTopic?.mTopic?.id == selTopic.mTopic?.id) {
                    ToastUtils.showToastCatching(ResourceUtils.getString(R.string.meteor_repeat_topic))
                    return false
                }
            }
        }

        val addTopic = adapter.getModels().size
        // addTopic is the count before inserting: 5 inserts (making 6), and 6 returns false with
        // no toast here.
        if (addTopic <= TOPIC_MAX_COUNT - 1) {
            adapter.insertModel(addIndex, TopicAdapter(selTopic))
            // Scrolls the horizontal strip back to its start after each insert.
            requireView().findViewById<RecyclerView>(R.id.rv_add_topic).scrollToPosition(0)
        }
        return addTopic <= TOPIC_MAX_COUNT - 1
    }

    private fun restoreRecommendTopic(rawModel: BaseItem<*>) {
        if (rawModel is TopicAdapter) {
            val adapter = recommendAdapter ?: return
            // Topics without a recommendIndex, or with a negative one, are not put back; restored
            // topics go to position 0, not to their old slot.
            val recommendIndex = rawModel.selTopic?.recommendIndex ?: return
            if (recommendIndex < 0) return
            adapter.insertModel(0, TopicRecommendAdapter(rawModel.selTopic))
        }
    }


    override fun onTopicDialogClick(index: Int, info: SelTopicInfo?) {
        // The result is ignored; the toasts inside addTopicToSelected are the only feedback for a
        // rejected pick.
        addTopicToSelected(info)
    }

    /**
     * Returns null before the chosen list is set up; only TopicAdapter items count, and each id is
     * converted with toString.
     */
    fun getSelectedTopicIds(): List<String>? {
        return addTopicAdapter?.getModels()?.filterIsInstance<TopicAdapter>()?.map { it.selTopic?.mTopic?.id.toString() }
    }

}
