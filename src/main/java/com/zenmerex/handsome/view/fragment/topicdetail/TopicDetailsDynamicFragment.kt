/*
 * Shows a topic's posts under three category tabs (recommend, newest, choicest), each backed by
 * its own DynamicFeedFragment that is built once, tagged by its category and then hidden or shown
 * on tab taps. A TopicViewModel shared with the host activity supplies the page type, the admin
 * list, the choicest count and the pinned list. Tabs are built in initData when the page type is
 * "post" and on the first onVisible otherwise. Each feed item's more button carries its dynamic,
 * model and adapter as a view tag, and for topic admins it opens a menu to pin, feature or delete
 * the post.
 */
package com.zenmerex.handsome.view.fragment.topicdetail

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.util.ResourceUtils as DimenHelper
import app.util.ResourceUtils as DimensionUtils
import com.galravan.mmutil.Constant
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.growingio.android.sdk.instrumentation.Instrumented
import app.util.AppUtils
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.dialog.MeteorDeleteDialogFragment
import com.zenmerex.base.dialog.MeteorOptionDialogFragment
import com.zenmerex.dynamic.view.fragment.DynamicFeedFragment
import com.zenmerex.feed.view.item.DynamicItemModel
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.Topic2Api
import app.network.Http as ServiceRegistry
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.loadServer
import com.zenmerex.topic.viewmodel.TopicViewModel
import app.recycler.BaseItem as CementModel
import app.recycler.ItemAdapter as SimpleCementAdapter
import kotlinx.coroutines.launch

class TopicDetailsDynamicFragment : BaseTabOptionSimpleFragment() {
    var viewModel: TopicViewModel? = null

    var topicId: String? = null

    // tabs are set up only once, on the first display
    private var tabInitPending = true

    /**
     * The feed on screen now; showCategory hides it before showing the next one, so only one feed
     * is visible at a time.
     */
    private var feedFragment: DynamicFeedFragment? = null

    /**
     * Handed to every feed that showCategory shows; it uses the item's more_icon and falls back to
     * more_trigger_btn when that view is absent, so both item layouts get the admin menu.
     */
    private val itemActionCallback: (dynamic: Dynamic, item: View, controller: CementModel<*>, adapter: SimpleCementAdapter) -> Unit = { dynamic, item, controller, adapter ->
        val actionView = item.findViewById<View>(R.id.more_icon).takeIf { it != null } ?: item.findViewById<View>(R.id.more_trigger_btn)
        bindItemActions(actionView, dynamic, controller, adapter)
    }

    override fun onVisible() {
        super.onVisible()
        // Runs only until tabs exist; for the "post" page type the flag stays true because
        // initData has already built them.
        if (tabInitPending) {
            val requestIndex = viewModel?.pageType()
            //加载最热或最新tab
            if (requestIndex != "post") {
                initTabs()
                tabInitPending = false
            }
        }
    }

    override fun initData() {
        // The view model is scoped to the activity, so topic state is shared with the host; with
        // no activity it stays null and every viewModel?. call below does nothing.
        viewModel = if (null != activity) {
            ViewModelProvider(activity!!).get(TopicViewModel::class.java)
        } else {
            null
        }
        topicId = arguments?.getString(Constant.topicIdKey())
        if (viewModel?.pageType() == "post") {
            initTabs()
        }
    }

    override fun initView(view: View) {
    }

    override fun getLayoutId(): Int = R.layout.fragment_topic

    private fun bindItemActions(view: View?,
                                dynamic: Dynamic,
                                controller: CementModel<*>,
                                adapter: SimpleCementAdapter) {
        // The tag is set on every item, but the listener only for admins. TagOptionClickListener
        // destructures this Triple, so the order (dynamic, model, adapter) must match there.
        view?.setTag(Triple(dynamic, controller, adapter))
        if (isCurrentUserAdmin() && view != null) {
            view.setOnClickListener(TagOptionClickListener())
        }
    }

    fun showCategory(
        category: String
    ) {
        // The category string is the fragment tag, so switching back to a tab reuses its existing
        // feed instead of building a new one.
        var current = childFragmentManager.findFragmentByTag(category)
        val transaction = childFragmentManager.beginTransaction()
        if (current == null) {
            current = DynamicFeedFragment().apply {
                setBottomPadding(DimenHelper.getDimension(this, com.zenmerex.router.R.dimen.dp_50))
                // The feed reads its endpoint and query from these arguments; tapping the new tab,
                // for example, sends topic_id plus type "newest" under "key_params".
                arguments = Bundle().apply {
                    putString("video_url", "/v1/topic/post/lists")
                    putBundle(
                        "key_params",
                        Bundle().apply {
                            putString("topic_id", topicId)
                            putString("type", category)
                        }
                    )
                }
            }
        }

        // Hiding the old feed and showing the new one share one transaction; tapping the same tab
        // again hides and re-shows the same fragment in a single commit.
        feedFragment?.let { transaction.hide(it) }
        when {
            current != null && current.isAdded -> transaction.show(current).commitAllowingStateLoss()
            // A new feed is added under its category tag, which is what lets the findFragmentByTag
            // lookup above find it later. commitAllowingStateLoss lets a tab switch go through
            // after state is saved, at the cost of that change possibly not being restored.
            current != null -> transaction.add(R.id.topic_container, current, category).show(current).commitAllowingStateLoss()
            else -> {
            }
        }

        feedFragment = current as DynamicFeedFragment
        feedFragment?.setOnItemActionListener(itemActionCallback)
    }

    fun initTabs() {
        val hotView = requireView().findViewById<TextView>(R.id.tab_hot)
        val newView = requireView().findViewById<TextView>(R.id.tab_new)
        val goodView = requireView().findViewById<TextView>(R.id.tab_good)

        val tabs = listOf(hotView, newView, goodView)

        // Gives the tapped tab the darker text and filled drawable and resets the other two; tabs
        // are matched by identity.
        fun applyTabStyles(activated: View) {
            tabs.forEach {
                val textView = it as TextView
                val selected = it === activated
                textView.setTextColor(Color.parseColor(if (selected) "#666666" else "#999999"))
                textView.background = DimensionUtils.getDrawable(
                    if (selected) {
                        R.drawable.round_mz_666666_20
                    } else {
                        R.drawable.bg_color_f6f6f6_round_50
                    }
                )
            }
        }

        hotView.setOnClickListener {
            showCategory("recommend")
            applyTabStyles(it)
        }
        newView.setOnClickListener {
            showCategory("newest")
            applyTabStyles(it)
        }
        goodView.setOnClickListener {
            showCategory("choicest")
            applyTabStyles(it)
        }

        // A topic_post_newest argument of 1 opens the newest tab, and any other value or no
        // argument opens recommend. performClick runs the listener, so the first feed is created
        // and styled exactly as on a user tap.
        if (arguments?.getInt("topic_post_newest") == 1) {
            newView.performClick()
        } else {
            hotView.performClick()
        }

        // The choicest tab is hidden while the featured count is 0 and shown again once it
        // changes.
        viewModel?.choicestCount()?.observe(this, Observer {
            goodView.isGone = it == 0
        })

        viewModel?.topDynamics()?.observe(this, TopicDataObserver())
    }

    private inner class TagOptionClickListener : View.OnClickListener {
        @Instrumented
        override fun onClick(v: View?) {
            // Reads back the Triple set in bindItemActions.
            val (dynamic, controller, adapter) = v?.tag as Triple<Dynamic, CementModel<*>, SimpleCementAdapter>
            // Codes 0, 1 and 2 pick the action below; the first two labels flip between set and
            // unset according to the post's current is_top and is_choicest flags.
            val options = arrayOf(
                MeteorOptionDialogFragment.Option(if (dynamic.is_top) "取消置顶" else "置顶", 0),
                MeteorOptionDialogFragment.Option(if (dynamic.is_choicest) "取消加精" else "加精", 1),
                MeteorOptionDialogFragment.Option("删除", 2)
            )

            MeteorOptionDialogFragment.launcher.show(
                childFragmentManager,
                arrayListOf(*options)
            ) {
                when (it.code) {
                    // Unpinning and unfeaturing ask for confirmation first, while pinning and
                    // featuring go straight to the view model.
                    0 -> if (dynamic.is_top) {
                        toTopWhile(dynamic)
                    } else {
                        viewModel?.toggleTop(dynamic)
                    }
                    1 -> if (dynamic.is_choicest) {
                        toChoicestWhile(dynamic)
                    } else {
                        // Featuring is only requested once the fragment has a topic id from its
                        // arguments.
                        if (topicId != null) {
                            viewModel?.toggleChoicest(dynamic)
                        }
                    }
                    2 -> handleDeleteDialog(dynamic, controller, adapter)
                }
            }
        }
    }

    /**
     * Nothing is deleted here; DeleteConfirmListener does the request only when the right-hand
     * button is chosen.
     */
    fun handleDeleteDialog(dynamic: Dynamic?, controller: CementModel<*>, adapter: SimpleCementAdapter) {
        MeteorDeleteDialogFragment().apply {
            setMIOnMeteorClickListener(DeleteConfirmListener(dynamic, adapter, controller))
            arguments = Bundle().apply {
                putString("promptStr", "删除此内容？")
                putString("leftActionStr", "取消")
                putString("rightActionStr", "确定")
            }
        }.showAllowingStateLoss(childFragmentManager, MeteorDeleteDialogFragment::class.java.simpleName)
    }

    private inner class DeleteConfirmListener(private val dynamic: Dynamic?,
                                              private val adapter: SimpleCementAdapter?,
                                              private val controller: CementModel<*>?) : MeteorDeleteDialogFragment.IOnMeteorClickListener {
        override fun onMeteorDialogClick(isCancel: Boolean) {
            // A cancel tap ends here without a request.
            if (isCancel) return
            // The request runs in the view model's coroutine scope; without a view model nothing
            // is sent.
            AppUtils.getScope(viewModel ?: return)?.launch {
                val response: BaseModel? = ServiceRegistry.GsonHolder.create(Topic2Api::class.java)
                        .deletePost(topicId
                                ?: "", dynamic?.post_id
                                ?: "")
                // The item leaves the list only when the response is non-null with ec 0; on any
                // other result the list stays as it was.
                if (null != response && response.ec == 0) {
                    adapter?.removeModel(controller)
                }
            }
        }
    }

    // syncs the pinned flag of the loaded feed items with the pinned list
    private inner class TopicDataObserver : Observer<List<Dynamic>> {
        override fun onChanged(t: List<Dynamic>?) {
            // A null or empty list leaves every item's is_top flag as it is.
            if (t.isNullOrEmpty()) {
                return
            }
            // Keyed by post_id; for duplicate ids the later entry wins, and a null id is a valid
            // key.
            val topDynamicSet = mutableMapOf<String?, Dynamic>()
            t.forEach {
                topDynamicSet[it.post_id] = it
            }

            // Walks every child feed, hidden ones included, so all tabs agree on which posts are
            // pinned.
            childFragmentManager.fragments.asSequence()
                    .filterIsInstance<DynamicFeedFragment>()
                    .map { it.getFeedAdapter() }
                    .map { it.getModels() }
                    .flatMap { it.asSequence() }
                    .filterIsInstance(DynamicItemModel::class.java)
                    .map { it.getDynamic() }
                    .forEach {
                        // The flag is rewritten on the item's own Dynamic, so posts in the list
                        // become pinned and all others unpinned.
                        if (topDynamicSet.containsKey(it.post_id)) {
                            it.is_top = true
                        } else {
                            it.is_top = false
                        }
                    }
        }
    }

    /**
     * Only closes the dialog, so the post stays featured.
     */
    private object CancelChoicestDismissListener : DialogInterface.OnClickListener {
        @Instrumented
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Asks before unfeaturing; the dialog is only shown when a view model exists, and confirming
     * still needs a topic id.
     */
    fun toChoicestWhile(dynamic: Dynamic) {
        AppUtils.getScope(viewModel ?: return)?.launch {
            MaterialAlertDialogBuilder(activity!!, R.style.alert_dialog).run {
                setMessage("是否取消加精？")
                setPositiveButton("确定") { _, _ ->
                    if (topicId != null) {
                        viewModel?.toggleChoicest(dynamic)
                    }
                }
                setNegativeButton("取消", CancelChoicestDismissListener)
                show()
            }
        }
    }

    /**
     * Only closes the dialog, so the post stays pinned.
     */
    private object CancelTopDismissListener : DialogInterface.OnClickListener {
        @Instrumented
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Asks before unpinning; confirming toggles the pin through the view model.
     */
    fun toTopWhile(dynamic: Dynamic) {
        AppUtils.getScope(viewModel ?: return)?.launch {
            MaterialAlertDialogBuilder(activity!!, R.style.alert_dialog).run {
                setMessage("是否取消置顶？")
                setPositiveButton("确定") { _, _ ->
                    viewModel?.toggleTop(dynamic)
                }
                setNegativeButton("取消", CancelTopDismissListener)
                show()
            }
        }
    }

    fun isCurrentUserAdmin(): Boolean {
        // The current user's uid comes from the account service's current-user value.
        val uid = loadServer(IAccount::class.java)
                .fetchCurUser().value?.uid

        // Returns false when there is no view model, no topic info or no admin list, and true only
        // when some admin uid equals the current uid.
        val admins = viewModel?.topicInfo()?.admin ?: return false
        if (admins.isNullOrEmpty()) {
            return false
        }
        admins.forEach {
            if (it.uid == uid) {
                return true
            }
        }
        return false
    }

}
