/*
 * Lets the user pick groups from a paged list and returns the picked group ids to the caller. The
 * static start method packs the group list, an id and any preselected ids into arguments, and
 * onCreate copies them into the GroupListPage view model. loadData then sets the starting count
 * and wires the clicks. Each tap on an item flips that item's selected flag and keeps
 * selectedCount in step, so the complete button is enabled only while the count is above zero.
 * Completing gathers the selected items' group ids and finishes the hosting activity with
 * RESULT_OK.
 */
package com.zenmerex.handsome.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.handsome.R
import com.zenmerex.router.im.Group
import app.list.PagingListViewModel
import app.navigation2.Navigator
import app.content.label.GroupListPage
import app.navigation.viewModelScope as scope
import app.share.items.SelfGroupItem
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.util.ClickThrottle
import app.util.ResourceUtils as UIUtils
import kotlinx.android.synthetic.main.fragment_self_group.*
import kotlinx.coroutines.launch

class SelfGroupFragment : BaseTabOptionListV2Fragment<GroupListPage>() {

    /**
     * Running number of selected items, used only to enable or disable the complete button; it
     * starts from the size of the preselected id list and is never left below zero.
     */
    private var selectedCount = 0

    companion object {
        /**
         * 跳转本页面的方法
         */
        fun start(fragment: Fragment, id: String?, groupInfoS: ArrayList<Group>, selectIds: ArrayList<String>?) {
            // These keys must match the ones read back in loadArguments and restoreSelectedCount;
            // selectIds may be null, in which case no ids are added to the view model and the
            // count starts at 0.
            val bundle = Bundle().apply {
                putParcelableArrayList("extra_self_group_s", groupInfoS)
                putString("extra_self_group_id", id)
                putStringArrayList("extra_self_group_select_id_s", selectIds)
            }
            // Opens the page for a result with request code 1101; the caller gets the chosen ids
            // under extra_select_group_ids from finishWithResult.
            Navigator.startCommonShowFragmentNoTitleFromFragment(fragment, true, SelfGroupFragment::class.java.name, bundle, 1101)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_self_group
    }

    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return GroupListPage::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadArguments()
    }

    override fun loadData() {
        super.loadData()
        // The count is restored before the listeners are bound, so the button shows the
        // preselected state before any tap can change it.
        restoreSelectedCount()
        bindListeners()
    }

    /**
     * Each argument is optional, and a missing one leaves the matching view model field untouched;
     * selected ids are appended, so ids already in selectedGroupIds stay.
     */
    private fun loadArguments() {
        arguments?.getParcelableArrayList<Group>("extra_self_group_s")?.let {
            viewModel.groups = it
        }
        arguments?.getString("extra_self_group_id")?.let {
            viewModel.onSearchChanged(it)
        }

        arguments?.getStringArrayList("extra_self_group_select_id_s")?.let {
            viewModel.selectedGroupIds.addAll(it)
        }
    }

    private fun bindListeners() {
        iv_back.setOnClickListener {
            activity?.finish()
        }

        tv_complete.setOnClickListener {
            handleComplete()
        }
        // Taps on any row bound to SelfGroupHolder go to toggleItemSelection, together with the
        // adapter position used to redraw that row.
        getAdapter().registerBinder(object : CementBinder<SelfGroupItem.SelfGroupHolder>(SelfGroupItem.SelfGroupHolder::class.java) {
            override fun onBind(viewHolder: SelfGroupItem.SelfGroupHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(
                    view: View,
                    viewHolder: SelfGroupItem.SelfGroupHolder,
                    position: Int,
                    rawModel: BaseItem<*>
            ) {
                toggleItemSelection(rawModel, position)
            }
        })
    }

    private fun handleComplete() {
        // Fast repeated taps are dropped, so the result is not set and the activity is not
        // finished more than once.
        if (ClickThrottle.isFastClick()) return

        // Collection runs in the view model's coroutine scope, and finishWithResult is called from
        // that coroutine after every item has been checked.
        viewModel.scope.launch {
            val ids: ArrayList<String> = arrayListOf()
            // The result comes from the items' selected flags, not from selectedCount. Only
            // items held by the adapter are collected, and the list may be empty.
            getAdapter().items.forEach { item ->
                if (item is SelfGroupItem) {
                    if (item.selected) {
                        ids.add(item.group.group_id)
                    }
                }
            }
            finishWithResult(ids)
        }
    }

    private fun toggleItemSelection(item: BaseItem<*>, position: Int) {
        if (item is SelfGroupItem) {
            item.selected = !item.selected
            // Example: with 2 preselected ids the count starts at 2. Deselecting one gives 1 and
            // the button stays enabled, and deselecting the second gives 0 and disables it. The
            // clamp below turns -1 back into 0 if an item is deselected while the count is already
            // 0.
            if (item.selected) selectedCount++ else selectedCount--
            selectedCount = if (selectedCount < 0) 0 else selectedCount
            // Only the tapped row is rebound, so it reflects its new flag.
            getAdapter().notifyItemChanged(position)
            updateCompleteButton(selectedCount)
        }
    }

    private fun updateCompleteButton(selectedCount: Int) {
        if (selectedCount > 0) {
            tv_complete.isEnabled = true
            tv_complete
                    .setTextColor(UIUtils.getColor(R.color.color_333333))
        } else {
            tv_complete.isEnabled = false
            tv_complete
                    .setTextColor(UIUtils.getColor(R.color.color_999999))
        }
    }

    private fun restoreSelectedCount() {
        // Counts the argument list itself, duplicates included; with no preselected ids the button
        // keeps whatever state the layout gives it.
        arguments?.getStringArrayList("extra_self_group_select_id_s")?.let {
            selectedCount = it.size
            updateCompleteButton(it.size)
        }
    }

    private fun finishWithResult(ids: ArrayList<String>) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putStringArrayList("extra_select_group_ids", ids)
        intent.putExtras(bundle)
        // Both calls are skipped if the fragment is no longer attached to an activity.
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }
}
