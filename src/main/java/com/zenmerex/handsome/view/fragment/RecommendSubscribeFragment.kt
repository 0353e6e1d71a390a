/*
 * Shows a panel for managing subscriptions as a wrapping grid: an edit/complete toggle item, the
 * user's own subscriptions, a title item, then recommended ones. Data comes from the
 * activity-scoped MainActivityViewModel, whose mySubscriptions list is observed so that inserted
 * entries are moved to the right section. Clicks on a subscription add it, delete it or select it,
 * depending on its option flags. In edit mode, own subscriptions can be dragged, and the net move
 * is reported to the view model when the drag ends. onViewCreated must create the view model and
 * the adapter before binders and listeners are attached, because those only act through them.
 */
package com.zenmerex.handsome.view.fragment

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.HomeApi.Subscription
import com.zenmerex.handsome.view.itemcontroller.SubscribeOption
import app.util.ResourceUtils as DensityUtils
import app.util.KeyboardUtils
import app.util.ResourceUtils
import app.navigation.viewModelScope
import app.image2.UserStore
import app.analytics.GrowingIoHelper
import app.list.BaseListViewModel
import app.list.ViewModelCell as EmptyController
import app.list.EmptyInfo
import app.chat.switchmap.OperationItem
import app.chat.switchmap.OperationItem.OperationHolder
import app.chat.switchmap.SubscriptionItem
import app.chat.switchmap.SubscriptionTopicItem
import app.chat.switchmap.SubscriptionTopicItem.SubscriptionHolder
import app.chat.switchmap.TitleItem
import app.content.label.MainActivityViewModel
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import app.recycler.binder.CementBinder
import kotlinx.android.synthetic.main.fragment_recommend_subscribe.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RecommendSubscribeFragment : Fragment() {

    /**
     * Open and close both slide in from the bottom on enter and out on exit; any other transit
     * uses the bottom-out animation for enter and exit alike. nextAnim is not consulted.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return when (transit) {
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> {
                if (enter)
                    AnimationUtils.loadAnimation(this.context, R.anim.pure_push_bottom_in)
                else
                    AnimationUtils.loadAnimation(this.context, R.anim.pure_push_bottom_out)
            }
            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE  -> {
                if (enter) AnimationUtils.loadAnimation(this.context, R.anim.pure_push_bottom_in)
                else AnimationUtils.loadAnimation(
                        this.context, R.anim.pure_push_bottom_out
                )
            }
            else                                        ->
                if (enter)
                    AnimationUtils.loadAnimation(this.context, R.anim.pure_push_bottom_out)
                else
                    AnimationUtils.loadAnimation(this.context, R.anim.pure_push_bottom_out)
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recommend_subscribe, container, false)
    }

    /**
     * The subscriptions list belongs to the activity-scoped view model and outlives this view, so
     * the callback, an inner class holding the fragment, must be detached or later inserts would
     * modify an adapter whose view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscriptions?.removeOnListChangedCallback(listCallback)
        rv_subscribe_list.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Top padding is the status bar height plus the dp_44 dimension; for example, a 72px
        // status bar and a 132px dimension give 204px.
        val newPaddingTop = DensityUtils.getStatusBarHeight(activity) + resources.getDimensionPixelOffset(R.dimen.dp_44)
        iv_dismiss.setColorFilter(Color.parseColor("#000000"))
        //关闭按钮淡入并旋转
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)

        valueAnimator.duration = 500
        // The animator runs from 0 to 1 over 500ms; at value 0.5 the button has alpha 0.5 and
        // rotation 112.5°, ending fully visible at 225°. The null check covers frames that arrive
        // after the view is destroyed, when the synthetic lookup yields null.
        valueAnimator.addUpdateListener {
            if (iv_dismiss == null) return@addUpdateListener
            iv_dismiss.alpha = it.animatedValue as Float
            iv_dismiss.rotation = 225f * (it.animatedValue as Float)
        }
        valueAnimator.start()
        view?.setPadding(
                0, newPaddingTop, 0, 0
        )

        initViewModel()

        setupRecyclerView()

        bindItemBinders()

        setupClickListeners()


        // This runs in the view model's scope rather than the view's lifecycle. The list is taken
        // from the view model, the insert callback is attached, and the grid is built in that
        // order, so the first build already sees the list.
        viewModel?.viewModelScope?.launch {
            subscriptions = viewModel?.mySubscriptions
            subscriptions?.addOnListChangedCallback(listCallback);
            refreshItems()
        }
        // Delegating to the clear button clears the query, restores the full grid, hides the
        // keyboard and hides this view itself.
        textView10.setOnClickListener { search_clear_btn.performClick() }
        // When editing turns false, the dismiss button reverses its entry animation, from 1 back
        // to 0. On the final frame, the fragment view's parent is hidden. Any exception here, such
        // as from the cast of a null parent, is printed rather than thrown.
        viewModel?.editing?.observe(viewLifecycleOwner, Observer {
            if (!it) {
                val valueAnimator = ValueAnimator.ofFloat(1f, 0f)

                valueAnimator.duration = 500
                valueAnimator.addUpdateListener {
                    try {
                        if (iv_dismiss == null) return@addUpdateListener
                        iv_dismiss?.alpha = it.animatedValue as Float
                        iv_dismiss?.rotation = 225f * (it.animatedValue as Float)
                        if (it.animatedFraction == 1f) {
                            (view.parent as View).visibility = View.GONE
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                valueAnimator.start()
            }
        })
        // The stored entry type falls back to an empty string when the store or key is missing,
        // and the same value is sent to both the user and the guest event.
        val type = UserStore.getDefaultStore()?.getString("detail_enter_type", "") ?: ""
        GrowingIoHelper.track("channel_detail_click", mapOf(
                "detail_enter_type" to type
        ))
        GrowingIoHelper.trackGuest("guest_channel_detail_click", mapOf(
                "detail_enter_type" to type
        ))
    }

    private val listCallback = SubscriptionListCallback();

    /**
     * Only onTextChanged acts: empty text hides the clear button and rebuilds the full grid, while
     * any other text shows the button and runs a search.
     */
    private val searchWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
        ) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            search_clear_btn.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (s.isNullOrEmpty()) {
                refreshItems()
            } else {
                handleSearch(s.toString())
            }
        }
    }
    /**
     * fromPosition and toPosition use 0 to mean "no drag recorded". This is sound because position
     * 0 holds the edit item, which isDraggable never allows.
     */
    private val touchCallback = object : ItemTouchHelper.Callback() {
        // fromPosition keeps the adapter position where the current drag began, across all onMove
        // steps; toPosition is overwritten with the latest target.
        private var fromPosition: Int = 0
        private var toPosition: Int = 0
        override fun canDropOver(
                recyclerView: RecyclerView,
                current: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
        ): Boolean {
            // A move is allowed only when both the dragged item and the item under it are
            // draggable, so items outside the own-subscription range act as fixed walls.
            return isDraggable(current.adapterPosition) && isDraggable(target.adapterPosition)
        }

        // Only own-type topic items beyond position 1 qualify. This keeps the edit item at 0 and
        // the item at position 1 fixed, and excludes recommended items, the title and search
        // results, which are not SubscriptionTopicItem.
        private fun isDraggable(position: Int): Boolean {
            val item = adapter?.getModels()?.get(position)
            if (item is SubscriptionTopicItem) {
                val ds = item.subscription
                if (ds?.type == "type_my_subscription" && position > 1) {
                    return true
                }
            }
            return false
        }

        override fun getMovementFlags(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Dragging is allowed in all four directions because the flexbox rows wrap; swipe
            // flags are 0, so swiping is disabled.
            return makeMovementFlags(
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                    0
            )
        }

        // Long-press dragging is active only while some topic item has isEdit set, which
        // handleEditToggle does; with no adapter, the function returns false.
        override fun isLongPressDragEnabled(): Boolean {
            return (adapter?.getModels() ?: return false)
                    .filterIsInstance(SubscriptionTopicItem::class.java).any { it.option.isEdit == true }
        }

        /***
         * 当处于滑动或者拖动状态时*/
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // dragState is recorded so that handleAddMySelfSubscribe ignores clicks mid-drag.
            // While a drag is active, every topic item's view is made unclickable; on release,
            // clickability returns after 200ms and the move is committed.
            super.onSelectedChanged(viewHolder, actionState)
            this@RecommendSubscribeFragment.dragState = actionState
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                (adapter?.getModels() ?: return)
                        .filterIsInstance(SubscriptionTopicItem::class.java).forEach {
                            it.boundHolder?.itemView?.isClickable = false
                        }
            } else {
                viewModel?.viewModelScope?.launch {
                    delay(200)
                    (adapter?.getModels() ?: return@launch)
                            .filterIsInstance(SubscriptionTopicItem::class.java).forEach {
                                it.boundHolder?.itemView?.isClickable = true
                            }
                }
                viewModel?.viewModelScope?.launch {
                    // If no move was recorded, nothing is committed. The callback is detached
                    // while the view model reorders its list, so that onItemRangeInserted does not
                    // reposition items that are already in place. One is subtracted to skip the
                    // leading edit item: a drag from adapter position 2 to 4 calls
                    // moveSubscriptions(1, 3). The item animator that onMove cleared is restored,
                    // and the positions are reset to 0.
                    if (fromPosition == 0 || toPosition == 0) return@launch
                    subscriptions?.removeOnListChangedCallback(listCallback)
                    val mFromPosition = fromPosition - 1
                    val mToPosition = toPosition - 1
                    viewModel?.moveSubscriptions(mFromPosition, mToPosition)
                    rv_subscribe_list.itemAnimator = DefaultItemAnimator()
                    fromPosition = 0
                    toPosition = 0
                    subscriptions?.addOnListChangedCallback(listCallback);
                }
            }
        }

        /***
         * 当完全swiped之后*/
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

        // The animator is cleared so that the repeated remove and insert steps do not animate. A
        // step repeating the last from/to pair does nothing. Only the first step sets
        // fromPosition: dragging from 2 over 3, then from 3 over 4, leaves from=2 and to=4.
        override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
        ): Boolean {
            rv_subscribe_list.itemAnimator = null
            if (fromPosition == viewHolder.adapterPosition && toPosition == target.adapterPosition) return true
            val srcPosition = viewHolder.adapterPosition
            toPosition = target.adapterPosition
            val srcItem = adapter?.getModel(srcPosition)
            if (fromPosition == 0) {
                fromPosition = srcPosition
            }
            // The move is done as a removal followed by an insertion at the target index, and the
            // adapter's models stay in the visible order.
            adapter?.removeModel(srcItem)
            if (srcItem != null) {
                adapter?.insertModel(toPosition, srcItem)
            }
            return true

        }

        override fun onMoved(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                fromPos: Int,
                target: RecyclerView.ViewHolder,
                toPos: Int,
                x: Int,
                y: Int
        ) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
        }
    }

    /**
     * Only insertions are acted on; the other notifications are ignored.
     */
    inner class SubscriptionListCallback :
            ObservableList.OnListChangedCallback<ObservableList<Subscription>>() {
        override fun onChanged(sender: ObservableList<Subscription>?) {
        }

        override fun onItemRangeMoved(
                sender: ObservableList<Subscription>?,
                fromPosition: Int,
                toPosition: Int,
                itemCount: Int
        ) {
        }

        override fun onItemRangeInserted(
                sender: ObservableList<Subscription>?,
                positionStart: Int,
                itemCount: Int
        ) {
            // Only the first inserted subscription is handled, and only when an equal subscription
            // already has a topic item in the grid. The title's index is read before removal; for
            // example, in [edit, A, title, R1, R2], inserting R1 into the list gives a title index
            // of 2, and R1 is removed and reinserted there, giving [edit, A, R1, title, R2]. An
            // item of any other type is appended at the end.
            val subscription = sender?.get(positionStart)
            val titleTag = adapter?.getDataList()?.firstOrNull { it is TitleItem }
            val indexOfTitleTag = adapter?.getModels()?.indexOf(titleTag)
            val item = adapter?.getModels()
                    ?.filterIsInstance<SubscriptionTopicItem>()
                    ?.firstOrNull { it.subscription == subscription } ?: return
            val ds = sender?.get(positionStart) ?: return
            adapter?.removeModel(item)
            if (ds.type == "type_my_subscription") {
                val index = indexOfTitleTag!!
                adapter?.insertModel(index, item)
            } else {
                adapter?.addModel(item)
            }
        }

        override fun onItemRangeRemoved(
                sender: ObservableList<Subscription>?,
                positionStart: Int,
                itemCount: Int
        ) {

        }

        override fun onItemRangeChanged(
                sender: ObservableList<Subscription>?,
                positionStart: Int,
                itemCount: Int
        ) {

        }
    }

    /**
     * Holds the last ItemTouchHelper action state; 0 is ACTION_STATE_IDLE.
     */
    private var dragState = 0
    private var adapter: ItemAdapter? = null
    private var viewModel: MainActivityViewModel? = null
    /**
     * There are three cases. A non-self item is marked recommend and added to the user's list. A
     * self item in edit mode is deleted, but only when canDelete is true. A self item outside edit
     * mode is selected, the panel is closed by setting editing to false, and the click is tracked.
     * After a successful add or delete, items whose recommend flag is false are dropped from the
     * grid, and isSelf is flipped. Since an add sets recommend first, an added item always stays
     * in the grid.
     */
    private fun handleAddMySelfSubscribe(item: BaseItem<*>) {
        if (dragState != ItemTouchHelper.ACTION_STATE_IDLE) return
        viewModel?.viewModelScope?.launch {
            if (item !is SubscriptionTopicItem) return@launch
            val adapter = adapter ?: return@launch
            val addOrDel: Boolean
            if (!item.option.isSelf) {
                item.subscription.recommend = true
                addOrDel = viewModel?.addSubscriptionToSelf(item.subscription) ?: return@launch
            } else if (item.option.isEdit == true) {
                if (!item.subscription.canDelete) return@launch
                addOrDel = viewModel?.deleteSelfSubscription(item.subscription) ?: return@launch
            } else {
                viewModel?.selectSubscription(item.subscription)
                viewModel?.editing?.postValue(false)
                GrowingIoHelper.track("channel_click", mapOf(
                        "action_is_success" to "true",
                        "channel_source" to (if (item.subscription.recommend) "operation" else "search"),
                        "channel_name" to item.subscription.text,
                        "channel_id" to item.subscription.key
                ))
                return@launch
            }
            if (!addOrDel) return@launch
            if (!item.subscription.recommend) adapter.removeModel(item)
            item.option.isSelf = !item.option.isSelf
        }


    }

    /**
     * Clicks are routed by holder class: subscription holders go to the add/delete/select logic,
     * and operation holders go to the edit toggle. This needs setupRecyclerView to have created
     * the adapter first; otherwise, the adapter?. calls silently register nothing.
     */
    private fun bindItemBinders(){
        adapter?.addEventHook(object : CementBinder<SubscriptionHolder>(SubscriptionHolder::class.java) {
            override fun onBind(viewHolder: SubscriptionHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: SubscriptionHolder, type: Int, rawModel: BaseItem<*>) {
                handleAddMySelfSubscribe(rawModel)
            }
        })
        adapter?.addEventHook(object : CementBinder<OperationHolder>(OperationHolder::class.java) {
            override fun onBind(viewHolder: OperationHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: OperationHolder, type: Int, rawModel: BaseItem<*>) {
                handleEditToggle(rawModel, viewHolder)
            }
        })
    }

    /**
     * The label is compared with the edit string to decide direction: edit switches to complete
     * and shows a drag hint, and anything else switches back. Every topic item then gets isEdit
     * equal to "label is now complete", which also enables long-press dragging. A full rebind is
     * needed because every item's option changed.
     */
    private fun handleEditToggle(
            item: BaseItem<*>,
            holder: OperationHolder
    ) {

        if (item is OperationItem) {
            if (ResourceUtils.getString(R.string.meteor_edit) == item.operation) {
                item.operation = ResourceUtils.getString(R.string.meteor_complete)
                holder.actionView.text = "（拖拽可以排序）"
                val type = UserStore.getDefaultStore()?.getString("detail_enter_type", "") ?: ""
                GrowingIoHelper.track("channel_detail_edit_click", mapOf(
                        "detail_enter_type" to type
                ))
            } else {
                item.operation = ResourceUtils.getString(R.string.meteor_edit)
                holder.actionView.text = "（点击“编辑”可进行排序或删除）"
            }
            adapter?.getDataList()?.filterIsInstance<SubscriptionTopicItem>()?.forEach {
                it.option.isEdit = item.operation == ResourceUtils.getString(R.string.meteor_complete)
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Each search installs an empty-state pinned section. A null result keeps the current models,
     * while a non-null one replaces all models with SubscriptionItem wrappers. Those wrappers are
     * not topic items, so dragging and the edit-mode loops never affect them.
     */
    private fun handleSearch(searchKey: String?) {
        viewModel?.viewModelScope?.launch {
            val list = viewModel?.searchSubscription(searchKey ?: "")
            adapter?.setPinnedSection(
                    EmptyController(
                            EmptyInfo(
                                    R.mipmap.guest_status_empty_icon,
                                    "暂无该关键词~",
                                    ResourceUtils.getDimensionPixelSize(R.dimen.dp_200)
                            ),
                            BaseListViewModel()
                    )
            )
            if (list != null) {
                val iss = list.map {
                    SubscriptionItem(it, viewModel)
                }.toList()
                adapter?.removeAllModels()
                adapter?.setItems(iss)
            }
            adapter?.refreshPlaceholder()
        }
    }

    private fun setupClickListeners() {
        // Setting editing to false triggers the observer in onViewCreated, which fades the button
        // and hides the panel.
        iv_dismiss.setOnClickListener {
            viewModel?.editing?.postValue(false)
        }
        search_clear_btn.setOnClickListener {
            subscribe_search.setText(null)
            refreshItems()
            KeyboardUtils.hideKeyboard(activity)
            textView10.visibility = View.GONE
        }
        subscribe_search.addTextChangedListener(searchWatcher)
        // Touching the search field shows textView10. Returning false lets the EditText still
        // handle the touch for focus and cursor placement.
        subscribe_search.setOnTouchListener { _, event ->
            textView10.visibility = View.VISIBLE
            return@setOnTouchListener false
        }
    }

    /**
     * The provider is scoped to the activity, so state is shared with the activity and its other
     * fragments. Without an activity, viewModel stays null and every viewModel?. call is skipped.
     */
    private fun initViewModel() {
        activity?.let {
            viewModel = ViewModelProvider(it).get(MainActivityViewModel::class.java)
        }
    }

    /**
     * The grid is rebuilt in a fixed order: the edit item, own-type subscriptions with
     * SubscribeOption(true, false), the title, then recommend-type ones with
     * SubscribeOption(false, false). Subscriptions of any other type are left out. The title is
     * added even when both groups are empty, and the new edit item resets the toggle label to
     * edit.
     */
    private fun refreshItems() {
        adapter?.removeAllModels()
        val myTopSubscriptions =
                subscriptions?.filter { it.type == "type_my_subscription" }
        val recommentSubscriptions =
                subscriptions?.filter { it.type == "type_recommend_subscription" }
        val items = mutableListOf<BaseItem<*>>()
        items.add(OperationItem(ResourceUtils.getString(R.string.meteor_edit)))
        if (!myTopSubscriptions.isNullOrEmpty()) {
            val mSubscriptionItems = myTopSubscriptions.map {
                SubscriptionTopicItem(it, SubscribeOption(true, false))
            }
            items.addAll(mSubscriptionItems)
        }
        items.add(TitleItem())
        if (!recommentSubscriptions.isNullOrEmpty()) {
            val mSubscriptionItems = recommentSubscriptions.map {
                SubscriptionTopicItem(it, SubscribeOption(false, false))
            }
            items.addAll(mSubscriptionItems)
        }
        adapter?.setItems(items)
    }
    /**
     * A wrapping row flexbox lets items flow across lines. The touch helper is attached to the
     * same recycler view that the adapter is bound to.
     */
    private fun setupRecyclerView() {
        adapter = ItemAdapter()
        val manager = FlexboxLayoutManager(this.context)
        manager.flexDirection = FlexDirection.ROW
        manager.flexWrap = FlexWrap.WRAP
        rv_subscribe_list.adapter = adapter
        rv_subscribe_list.layoutManager = manager
        ItemTouchHelper(touchCallback).attachToRecyclerView(rv_subscribe_list)

    }

    /**
     * This field refers to the view model's own list, set in the coroutine launched from
     * onViewCreated. Until then it is null, and refreshItems yields only the edit and title items.
     */
    private var subscriptions: ObservableArrayList<Subscription>? = null
}
