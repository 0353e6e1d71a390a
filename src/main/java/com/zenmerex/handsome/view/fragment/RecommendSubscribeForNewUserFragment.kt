/*
 * Shows a sliding panel that lists recommended subscription groups for a new user, lets them pick
 * subscriptions and search for more, and counts how many are picked. onViewCreated builds the
 * adapter, attaches item click hooks and button listeners, then fills the list from the view
 * model's recommendSubscriptions. The list holds a title row per group with that group's rows
 * right after it, which the batch swap on a title tap relies on. selectedCount is shared by the
 * tap hook and the refill, and searchGeneration lets stale search results be dropped. Closing goes
 * through the view model's subscribeDetailsDisplayTrigger, whose false value runs the exit
 * animation and hides the parent.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.databinding.ObservableBoolean
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.gson.Gson
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.itemcontroller.RecommendSubscribeTitleController
import com.zenmerex.handsome.view.itemcontroller.SearchSubscribeController
import com.zenmerex.handsome.view.itemcontroller.SubscribeController
import com.zenmerex.handsome.view.itemcontroller.SubscribeOption
import com.zenmerex.handsome.viewmodel.MainActivityViewModel

import app.util.ResourceUtils as DimensionUtils
import app.util.KeyboardUtils
import app.util.StatusBarUtils
import app.navigation.viewModelScope
import com.zenmerex.framework.prefs.PrefsStore
import app.network.Http as ServiceRegistry
import app.analytics.GrowingIoHelper as StatisticsTracker
import com.zenmerex.widget.EmptyItemModel
import com.zenmerex.widget.EmptyViewConfig
import com.zenmerex.widget.EmptyViewOption
import com.zenmerex.widget.SpaceItemModel
import app.recycler.BaseItem as ListItem
import app.recycler.ItemAdapter as ModelAdapter
import com.zenmerex.ui.cement.eventhook.ItemClickBinder

import kotlinx.coroutines.launch

import utils.ViewUtils

class RecommendSubscribeForNewUserFragment : Fragment() {

    /**
     * Taken from the activity's ViewModelProvider in onViewCreated, so it is shared with other
     * screens of that activity; every use is null-safe except the `!!` results in the tap hook.
     */
    var viewModel: MainActivityViewModel? = null
    /**
     * Created in setupRecyclerView, which must run before registerEventHooks, because hooks added
     * while this is null are silently skipped.
     */
    var adapter: ModelAdapter? = null

    /**
     * Rebuilt from the rows' isUiSelected flags in populateSubscriptions and moved by one per tap
     * in between; it feeds the count shown on select_tv.
     */
    var selectedCount: Int = 0

    /**
     * Each search takes the next number, and leaving search mode bumps it too. A launched search
     * whose number no longer matches drops its result. Example: typing "a" takes 1, "ab" takes 2,
     * and when the reply for 1 arrives, 1 != 2 so it is ignored.
     */
    private var searchGeneration = 0

    /**
     * Hooks are bound per holder class, so subscription rows and group title rows get separate
     * click handling.
     */
    private fun registerEventHooks() {
        adapter?.addEventHook(object : ItemClickBinder<SubscribeController.ViewHolder>(SubscribeController.ViewHolder::class.java) {
            override fun onBind(viewHolder: SubscribeController.ViewHolder): View? {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: SubscribeController.ViewHolder, position: Int, rawModel: ListItem<*>) {
                viewModel?.viewModelScope?.launch {
                    // Each tap flips one row. The flag takes the Boolean the view model returns.
                    // The delete result is negated, so a true result shows the row as unselected.
                    // The count moves by one only when the row's flag actually changes.
                    if ((rawModel as SubscribeController).subscription.isUiSelected.get().not()) {
                        rawModel.subscription.isUiSelected.set(viewModel?.addSubscriptionToSelf(rawModel.subscription)!!)
                        if (rawModel.subscription.isUiSelected.get()) selectedCount += 1
                    } else {
                        rawModel.subscription.isUiSelected.set(!viewModel?.deleteSelfSubscription(rawModel.subscription)!!)
                        if (!rawModel.subscription.isUiSelected.get()) selectedCount -= 1
                    }
                    // The label is rewritten after each tap so it shows the current count.
                    getView()?.findViewById<TextView>(R.id.select_tv)?.text = "（已选${selectedCount}个）我选好了"
                }
            }
        })

        adapter?.addEventHook(object : ItemClickBinder<RecommendSubscribeTitleController.ViewHolder>(RecommendSubscribeTitleController.ViewHolder::class.java) {
            override fun onBind(viewHolder: RecommendSubscribeTitleController.ViewHolder): View? {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: RecommendSubscribeTitleController.ViewHolder, position: Int, rawModel: ListItem<*>) {
                viewModel?.viewModelScope?.launch {
                    // A title tap swaps the group's rows for the next batch from changeBatch,
                    // using the group's id and its stored offset (0 when absent).
                    val api = ServiceRegistry.get(HomeApi::class.java)
                    val result = api.changeBatch(
                        (rawModel as RecommendSubscribeTitleController).subscriptionGroup?.group_id ?: 0,
                        (rawModel as RecommendSubscribeTitleController).subscriptionGroup?.offset ?: 0
                    ).data
                    // Any reply that is null or not a JSON object leaves the list and the group
                    // untouched.
                    if (result != null && result.isJsonObject) {
                        val list = result.asJsonObject.getAsJsonArray("list")
                        // The new is_next and offset are stored back into the group
                        (rawModel as RecommendSubscribeTitleController).subscriptionGroup?.let { group ->
                            group.is_next = result.asJsonObject["is_next"].asBoolean
                        }
                        (rawModel as RecommendSubscribeTitleController).subscriptionGroup?.let { group ->
                            group.offset = result.asJsonObject["offset"].asInt
                        }
                        // This must be read before item is replaced below, as it is the number of
                        // old rows to take out.
                        val deleteCount = (rawModel as RecommendSubscribeTitleController).subscriptionGroup?.item?.size ?: 0
                        val currentPosition = adapter?.getDataList()?.indexOf(rawModel)
                        repeat(deleteCount) {
                            // Each removal shifts the next row into the same index, so removing at
                            // title + 1 deleteCount times clears the old batch. Example: a title
                            // at 4 with rows at 5, 6 and 7 removes index 5 three times.
                            adapter?.getDataList()?.removeAt(currentPosition!! + 1)
                        }
                        (rawModel as RecommendSubscribeTitleController).subscriptionGroup?.item = list.map {
                            // Each JSON element is parsed into a Subscription and marked as a
                            // recommendation with both flags false, so a new batch always starts
                            // unselected.
                            Gson().fromJson(it.toString(), HomeApi.Subscription::class.java).also { s ->
                                s.type = "type_recommend_subscription"
                                s.selected = ObservableBoolean(false)
                                s.isUiSelected = ObservableBoolean(false)
                                s.canDelete = true
                            }
                        }.toMutableList()
                        // Items are inserted in order right after the title
                        (rawModel as RecommendSubscribeTitleController).subscriptionGroup?.item?.forEachIndexed { index, item ->
                            adapter?.getDataList()?.add(currentPosition!! + 1 + index, SubscribeController(item, SubscribeOption(false, false)))
                        }
                        // Each insert goes one index further on, so the batch keeps its order. The
                        // old rows are reported removed and the new ones inserted, starting just
                        // after the title.
                        val changedCount = (rawModel as RecommendSubscribeTitleController).subscriptionGroup?.item?.size ?: 0
                        // Nothing is reported for an empty range.
                        if (deleteCount > 0) {
                            adapter?.notifyItemRangeRemoved(currentPosition!! + 1, deleteCount)
                        }
                        if (changedCount > 0) {
                            adapter?.notifyItemRangeInserted(currentPosition!! + 1, changedCount)
                        }
                    }
                }

            }
        })
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Open and close transactions slide in from the bottom when entering and out when leaving;
        // any other transit uses the out animation whatever enter is.
        return when (transit) {
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> {
                if (enter) {
                    AnimationUtils.loadAnimation(context, R.anim.pure_push_bottom_in)
                } else {
                    AnimationUtils.loadAnimation(context, R.anim.pure_push_bottom_out)
                }
            }
            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE -> {
                if (enter) {
                    AnimationUtils.loadAnimation(context, R.anim.pure_push_bottom_in)
                } else {
                    AnimationUtils.loadAnimation(context, R.anim.pure_push_bottom_out)
                }
            }
            else -> AnimationUtils.loadAnimation(context, R.anim.pure_push_bottom_out)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommend_subscribe, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The RecyclerView drops its adapter when the view goes away, so the adapter is not kept
        // alive by a destroyed view.
        requireView().findViewById<RecyclerView>(R.id.rv_subscribe_list).adapter = null

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Top padding is the status bar height plus dp_44, so the panel starts below the status
        // bar.
        val offset = StatusBarUtils.getStatusBarHeight(activity) + resources.getDimensionPixelOffset(com.zenmerex.router.R.dimen.dp_44)
        requireView().findViewById<ImageView>(R.id.iv_dismiss).run {
            setColorFilter(Color.parseColor("#000000"))
        }
        // Over 500 ms the dismiss icon fades in and turns from 0 to 225 degrees.
        ValueAnimator.ofFloat(0F, 1F).run {
            duration = 500L
            addUpdateListener {
                // The listener may still fire after the view is gone, and requireView would throw
                // then, so it stops early when getView() is null.
                if (getView()?.findViewById<ImageView>(R.id.iv_dismiss) == null) return@addUpdateListener
                requireView().findViewById<ImageView>(R.id.iv_dismiss)?.alpha = it.animatedValue as Float
                requireView().findViewById<ImageView>(R.id.iv_dismiss)?.rotation =
                    225F * (it.animatedValue as Float)
            }
            start()
        }
        // The padding offset is applied only after the dismiss icon's entry animation has started.
        view.setPadding(0, offset, 0, 0)
        activity?.let {
            viewModel = ViewModelProvider(it).get(MainActivityViewModel::class.java)
        }
        // Order matters: the adapter must exist before hooks are added to it, and the list is
        // filled last.
        setupRecyclerView()
        registerEventHooks()
        setClickListeners()
        viewModel?.viewModelScope?.launch {
            populateSubscriptions()

        }
        viewModel?.apply {
            // Observed with viewLifecycleOwner, so the observer ends with this view. Only a false
            // value acts: it plays the entry animation in reverse (alpha and rotation back to 0)
            // and hides the parent view once the fraction reaches 1.
            subscribeDetailsDisplayTrigger?.observe(viewLifecycleOwner, Observer {
                if (!(it)) {
                    ValueAnimator.ofFloat(1F, 0F).run {
                        duration = 500L
                        addUpdateListener { animator ->
                            try {
                                // requireView throws if the view was destroyed mid-animation; the
                                // try/catch only prints that error.
                                if (requireView().findViewById<ImageView>(R.id.iv_dismiss) == null) return@addUpdateListener
                                requireView().findViewById<ImageView>(R.id.iv_dismiss)?.alpha =
                                    animator.animatedValue as Float
                                requireView().findViewById<ImageView>(R.id.iv_dismiss)?.rotation =
                                    225F * (animator.animatedValue as Float)
                                if (animator.animatedFraction == 1F) {
                                    (view.parent as View).visibility = View.GONE
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                        start()
                    }
                }
            })
        }
        // The stored detail_enter_type, or an empty string if none, is sent with both a user and a
        // guest tracking event.
        val enterType = PrefsStore.getUserPrefs()?.getString("detail_enter_type", "") ?: ""
        StatisticsTracker.track("channel_detail_click", mapOf("detail_enter_type" to enterType))
        StatisticsTracker.trackGuest("guest_channel_detail_click", mapOf("detail_enter_type" to enterType))
    }

    private fun searchSubscriptions(keyword: String) {
        // Pre-increment gives this search the new number, so comparing later detects any newer
        // search or a cancel.
        val generation = ++searchGeneration
        viewModel?.viewModelScope?.launch {
            val searchResult = viewModel?.searchSubscription(keyword)
            if (generation != searchGeneration) return@launch
            // The empty-state model is set before results arrive, so checkEmpty below has a
            // placeholder to show.
            adapter?.setEmptyModel(
                EmptyItemModel(
                    EmptyViewConfig(
                        com.zenmerex.router.R.mipmap.guest_status_empty_icon,
                        "暂无内容，换个搜索词试试～",
                        DimensionUtils.getDimension(com.zenmerex.router.R.dimen.dp_118),
                        iconWidth = DimensionUtils.getDimension(com.zenmerex.router.R.dimen.dp_115),
                        iconHeight = DimensionUtils.getDimension(com.zenmerex.router.R.dimen.dp_115)
                    ), EmptyViewOption()
                )
            )
            searchResult?.map {
                // Each result row gets the view model, the recommended groups and a binder whose
                // bind does nothing.
                SearchSubscribeController(it, viewModel).apply {
                    recommendSubscription = viewModel?.recommendSubscriptions
                    setBinder(SubscribeHolderCallback())
                }
            }?.toMutableList()?.run {
                // Only a non-null result replaces the rows; a null result keeps the previous list,
                // and checkEmpty still runs.
                adapter?.clearData()
                adapter?.addDataList(this as Collection<ListItem<*>>)
            }
            adapter?.checkEmpty()
        }
    }

    private fun setClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_dismiss).run {
            setOnClickListener {
                // Both the dismiss icon and the confirm label just post false; the observer in
                // onViewCreated does the closing.
                viewModel?.subscribeDetailsDisplayTrigger?.postValue(false)
            }
        }

        requireView().findViewById<TextView>(R.id.select_tv).run {
            setOnClickListener {
                viewModel?.subscribeDetailsDisplayTrigger?.postValue(false)
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.search_clear_btn).run {
            setOnClickListener {
                // Clearing the text fires the watcher while it is attached, which runs a search
                // with an empty keyword.
                requireView().findViewById<EditText>(R.id.subscribe_search).setText(null)
            }
        }

        requireView().findViewById<TextView>(R.id.textView10).run {
            setOnClickListener {
                // The watcher is removed first so the clear click below does not start a search
                // for an empty keyword.
                requireView().findViewById<EditText>(R.id.subscribe_search)
                    .removeTextChangedListener(searchWatcher)
                requireView().findViewById<EditText>(R.id.subscribe_search).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.search_clear_btn).performClick()
                it.post {
                    KeyboardUtils.hideKeyboard(activity)
                }
                // Outside search mode the list sits dp_58 from the top, against dp_111 while
                // searching.
                ViewUtils.setTopMargin(requireView().findViewById<RecyclerView>(R.id.rv_subscribe_list), DimensionUtils.getDimension(com.zenmerex.router.R.dimen.dp_58))
                requireView().findViewById<TextView>(R.id.tv_title).run {
                    visibility = View.VISIBLE
                }
                // Bumping the counter makes any search still running discard its result instead of
                // overwriting the restored groups.
                searchGeneration++
                populateSubscriptions()

                visibility = View.GONE
                requireView().findViewById<View>(R.id.cancel_actor_iv).run {
                    visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.select_tv).run {
                    visibility = View.VISIBLE
                }
            }
        }

        requireView().findViewById<EditText>(R.id.subscribe_search).run {
            // Touching the field shows the cancel controls; returning false lets the EditText
            // still take the touch for focus and cursor.
            setOnTouchListener { _, _ ->
                requireView().findViewById<TextView>(R.id.textView10).run {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<View>(R.id.cancel_actor_iv).run {
                    visibility = View.VISIBLE
                }
                false
            }
        }

        requireView().findViewById<ImageView>(R.id.search_iv).run {
            // Enters search mode: hides the confirm label and title, shows and focuses the field,
            // attaches the watcher, hides this icon and runs a search with an empty keyword.
            setOnClickListener {
                requireView().findViewById<TextView>(R.id.select_tv).run {
                    visibility = View.GONE
                }
                ViewUtils.setTopMargin(requireView().findViewById<RecyclerView>(R.id.rv_subscribe_list), DimensionUtils.getDimension(com.zenmerex.router.R.dimen.dp_111))
                requireView().findViewById<TextView>(R.id.textView10).run {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<View>(R.id.cancel_actor_iv).run {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<EditText>(R.id.subscribe_search).run {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<EditText>(R.id.subscribe_search).isFocusableInTouchMode = true
                requireView().findViewById<EditText>(R.id.subscribe_search).isFocusable = true
                requireView().findViewById<EditText>(R.id.subscribe_search).requestFocus()
                requireView().findViewById<EditText>(R.id.subscribe_search)
                    .addTextChangedListener(searchWatcher)
                it.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_title).run {
                    visibility = View.GONE
                }
                searchSubscriptions("")
            }
        }
    }

    /**
     * Rebuilds the whole list from the groups, each title followed by its rows; a group with null
     * item adds only its title. Example: groups of 2 and 3 items give 7 rows plus a dp_150 spacer
     * at the end.
     */
    private fun populateSubscriptions() {
        requireView().findViewById<ImageView>(R.id.search_iv).run {
            visibility = View.VISIBLE
        }
        adapter?.clearData()
        mutableListOf<ListItem<*>>()
            .apply {
                viewModel?.recommendSubscriptions?.forEach { group: HomeApi.SubscriptionGroup ->
                    this.add(
                        RecommendSubscribeTitleController(
                            group
                        )
                    )
                    val subscriptions = group.item?.map {
                        SubscribeController(it, SubscribeOption(false, false))
                    }
                    this.addAll(subscriptions ?: listOf())
                }
            }
            .run {
                adapter?.addDataList(this)
                adapter?.addModel(SpaceItemModel(DimensionUtils.getDimension(com.zenmerex.router.R.dimen.dp_150)))
            }

        // The count is recounted from the flags rather than kept, so it matches whatever the
        // groups now hold.
        selectedCount = adapter?.getDataList()?.filterIsInstance(SubscribeController::class.java)?.filter {
            it.subscription.isUiSelected.get()
        }?.count() ?: 0
        requireView().findViewById<TextView>(R.id.select_tv).run {
            text = "（已选${selectedCount}个）我选好了"
        }
    }

    private fun setupRecyclerView() {
        adapter = ModelAdapter()
        // A wrapping row flexbox lets subscription rows flow onto as many lines as needed.
        val flexBoxEstate = FlexboxLayoutManager(context).apply {
            this.flexDirection = FlexDirection.ROW
            this.flexWrap = FlexWrap.WRAP
        }
        requireView().findViewById<RecyclerView>(R.id.rv_subscribe_list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_subscribe_list).layoutManager = flexBoxEstate
    }

    /**
     * Attached only while search mode is on; each text change runs a new search for the full
     * current text.
     */
    val searchWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            requireView().findViewById<RelativeLayout>(R.id.search_clear_btn).run {
                // The clear button shows only while there is text to clear.
                visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            searchSubscriptions(s.toString())
        }

    }
}
