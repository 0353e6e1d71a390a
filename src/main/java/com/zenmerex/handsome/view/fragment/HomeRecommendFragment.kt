/*
 * Shows a horizontal strip of subscription tabs above a content area, and swaps a child
 * HomeRecommendContentFragment into R.id.frameLayout for whichever subscription is selected.
 * loadData pads the view, shows the child tagged "0", remembers the current uid and fills
 * tabAdapter from the allSubscriptions list of the activity's MainActivityViewModel. Each
 * subscription's isSelected flag carries propertyChangedCallback, which switches the child to the
 * selected entry's key, while listChangedCallback copies inserts and removals in that list into
 * tabAdapter. When the tab resumes under a different uid, the app bar and list are reset and the
 * subscriptions are loaded again.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.Observable
import androidx.databinding.ObservableList
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.navigation.ActivityUtils
import app.chat.switchmap.SubscriptionTabItem
import app.content.label.MainActivityViewModel
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import app.image2.UserStore
import app.util.ResourceUtils as DensityUtils
import com.google.android.material.appbar.AppBarLayout
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import kotlinx.android.synthetic.main.fragment_user_home.*
import kotlinx.coroutines.launch

/**
 * 推荐
 */

class HomeRecommendFragment : BaseTabOptionSimpleFragment() {

    /**
     * The uid seen at the last load; onTabResume compares the current user against it to decide
     * whether to reload.
     */
    private var currentUid: String? = null

    /**
     * The child now on screen; fetchFragment hides it before showing another, and tab pause and
     * resume are passed on to it.
     */
    var contentFragment: HomeRecommendContentFragment? = null

    var tabAdapter: ItemAdapter? = null

    /**
     * Attached to allSubscriptions at the end of loadSubscriptions.
     */
    val listChangedCallback = SubscriptionListChangedCallback()

    /**
     * Attached to the isSelected flag of each subscription, so any change of selection runs it.
     */
    val propertyChangedCallback = SubscriptionPropertyCallback()

    override fun pauseTab() {
        super.pauseTab()
        contentFragment?.pauseTab()
    }

    override fun resumeTab() {
        super.resumeTab()
        contentFragment?.resumeTab()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_home
    }

    override fun loadData() {
        // Top padding is the status bar height plus a 44dp dimension, so the content starts below
        // both.
        view?.setPadding(0, DensityUtils.statusBarHeight(activity) + resources.getDimensionPixelOffset(com.yalantis.ucrop.R.dimen.dp_44), 0, 0)
        // The child for key "0" is shown before any subscription has loaded.
        fetchFragment("0")
        currentUid = loadServer(IAccount::class.java).fetchCurUser().value?.uid
        val mainActivityViewModel = ViewModelProvider(activity!!).get(MainActivityViewModel::class.java)
        tabAdapter=ItemAdapter()
        tabs_container_Gv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        tabs_container_Gv.adapter=tabAdapter
        loadSubscriptions(mainActivityViewModel)
        // Opening the editor by hand records entry type "user"; loadSubscriptions records
        // "coldstart" when it opens it on its own.
        subscription_trigger_btn.setOnClickListener {
            (UserStore.getDefaultStore())?.putString("detail_enter_type", "user")
            mainActivityViewModel.editing.value = (true)
        }
    }

    override fun onTabResume() {
        super.onTabResume()
        val newId = loadServer(IAccount::class.java).fetchCurUser().value?.uid
        // A null uid counts as a value, so signing in (null to "123") or out also takes this
        // branch.
        if (currentUid != newId) {
            resetAppBarPosition()
            contentFragment?.refreshIfReady()
            ActivityUtils.scopeOf(viewModel).launch {
                val viewModel = ViewModelProvider(activity!!).get(MainActivityViewModel::class.java)
                loadSubscriptions(viewModel)
            }
            // Stored after the reload is started, so a later resume with the same user does
            // nothing.
            currentUid = newId
        }
    }

    fun fetchFragment(key: String): HomeRecommendContentFragment {
        // Finding the child by tag reuses the fragment made earlier for that key instead of
        // building a new one.
        val fragment = childFragmentManager.findFragmentByTag(key) ?: HomeRecommendContentFragment()
        val transaction = childFragmentManager.beginTransaction()
        contentFragment?.let {
            transaction.hide(it)
            it.onTabHidden()
        }
        // An added child is only shown and told showTab in a coroutine; a new one is added under
        // its key as tag.
        if (fragment.isAdded) {
            transaction.show(fragment).commit()
            if (fragment is HomeRecommendContentFragment) {
                ActivityUtils.scopeOf(viewModel).launch { fragment.showTab() }
            }

        } else {
            transaction
                    .add(R.id.frameLayout, fragment, key)
                    .show(fragment)
                    .commit()
        }
        // A fresh bundle replaces the arguments on every call, holding only task_type; channel
        // fields are added afterwards by SubscriptionPropertyCallback.
        val bundle = Bundle()
        bundle.putString("task_type", key)
        fragment.arguments = bundle
        contentFragment = fragment as HomeRecommendContentFragment
        return fragment
    }


    inner class SubscriptionPropertyCallback : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            val activity = activity
            if (activity != null) {
                val viewModel = ViewModelProvider(activity).get(MainActivityViewModel::class.java)
                val items = viewModel.allSubscriptions
                // For the selected entry it scrolls the strip to it, switches the child, sets
                // channel_source to "operation" for recommended entries and "search" otherwise,
                // and redraws the tabs; the scan ends at the first null item or null flag.
                for ((position, item) in items.withIndex()) {
                    if (item == null) return
                    if(item.isSelected == null) return
                    if (item.isSelected.get()) {
                        tabs_container_Gv?.smoothScrollToPosition(position)
                        fetchFragment(item.key)
                        contentFragment?.arguments?.putString("channel_source", if (item.recommend) "operation" else "search")
                        contentFragment?.arguments?.putString("channel_name", item.text)
                        tabAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    inner class SubscriptionListChangedCallback : ObservableList.OnListChangedCallback<ObservableList<HomeApi.Subscription>>() {

        override fun onChanged(sender: ObservableList<HomeApi.Subscription>?) {

        }

        override fun onItemRangeChanged(sender: ObservableList<HomeApi.Subscription>?, positionStart: Int, itemCount: Int) {

        }

        override fun onItemRangeInserted(dataList: ObservableList<HomeApi.Subscription>?, indexStart: Int, itemCount: Int) {
            // Only the entry at indexStart becomes a new tab, whatever itemCount is.
            val item = dataList?.get(indexStart)
            if (dataList != null && item != null) {
                // Removing before adding gives entries that already had the callback a single
                // registration, while new ones get theirs.
                for (it in dataList) {
                    it.isSelected.removeOnPropertyChangedCallback(propertyChangedCallback)
                    it.isSelected.addOnPropertyChangedCallback(propertyChangedCallback)
                }
                tabAdapter?.insertItem(indexStart, SubscriptionTabItem(item,this@HomeRecommendFragment))
            }
        }

        override fun onItemRangeMoved(sender: ObservableList<HomeApi.Subscription>?, fromPosition: Int, toPosition: Int, itemCount: Int) {}

        override fun onItemRangeRemoved(sender: ObservableList<HomeApi.Subscription>?, positionStart: Int, itemCount: Int) {
            // One tab is removed per event, the one at positionStart.
            tabAdapter?.removeItem(tabAdapter!!.getItem(positionStart))
        }
    }



    /**
     * An offset of zero lays the app bar out fully expanded, then the child's list is scrolled
     * back to its first row.
     */
    fun resetAppBarPosition() {
        val appBarLayout = user_appbar_layout
        val layoutParams = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        if (behavior is AppBarLayout.Behavior) {
            if (behavior.topAndBottomOffset != 0) {
                behavior.topAndBottomOffset = 0
            }
        }
        contentFragment?.getRecyclerView()?.scrollToPosition(0)
    }

    /**
     * Clears and fetches the list in a coroutine, opens the editor the first time only, then
     * rebuilds every tab.
     */
    private fun loadSubscriptions(viewModel: MainActivityViewModel) {
        ActivityUtils.scopeOf(this.viewModel).launch {
            viewModel.clearSubscriptions()
            viewModel.fetchSubscriptions()
            // The flag defaults to true, so the editor opens on the first load and the stored
            // false keeps it closed afterwards.
            if (UserStore.getDefaultStore()?.getBoolean("key_subscribe_show", true) == true) {
                viewModel.editing.value = true
                UserStore.getDefaultStore()?.putBoolean("key_subscribe_show", false)
                UserStore.getDefaultStore()?.putString("detail_enter_type", "coldstart")
            }
            tabAdapter?.setItems(ArrayList<BaseItem<*>>().apply {
                viewModel.allSubscriptions.forEach {
                    // Remove and add again so a reload leaves each flag with a single registration
                    // of the callback.
                    it.isSelected.removeOnPropertyChangedCallback(propertyChangedCallback)
                    it.isSelected.addOnPropertyChangedCallback(propertyChangedCallback)
                    add(SubscriptionTabItem(it,this@HomeRecommendFragment))
                }
            })
            // Attached only after the tabs are built from the fetched list, so the first fetch
            // does not also pass through onItemRangeInserted.
            viewModel.allSubscriptions.addOnListChangedCallback(listChangedCallback)
        }
    }

    /**
     * Same reset and refresh as on a user change, but the subscriptions are not reloaded.
     */
    fun resetScrollAndRefresh() {
        resetAppBarPosition()
        contentFragment?.refreshIfReady()
    }

    override fun initView(view: View) {
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The activity's view model outlives this fragment, so the callbacks that loadSubscriptions
     * gave it are taken back here. loadData runs once a fragment, so they stay while it lives.
     */
    override fun onDestroy() {
        super.onDestroy()
        val viewModel = ViewModelProvider(activity!!).get(MainActivityViewModel::class.java)
        viewModel.allSubscriptions.removeOnListChangedCallback(listChangedCallback)
        // mySubscriptions holds every entry of allSubscriptions, and the recommended ones taken
        // out of it, which keep the callback too.
        viewModel.mySubscriptions.forEach { it.isSelected.removeOnPropertyChangedCallback(propertyChangedCallback) }
    }

}
