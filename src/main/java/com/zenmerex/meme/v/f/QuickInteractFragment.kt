/*
 * Shows one page of interaction options inside `QuickInteractContainerFragment`'s pager. It reads
 * its category position from the `key_index` argument and passes it to the view model. On each
 * load it stops the refresh spinner, adds a click hook to the list adapter and records the parent
 * container. Tapping an option turns that option into JSON and hands the JSON to the container's
 * `categoryListener`.
 */
package com.zenmerex.meme.v.f

import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.memelibs.R
import com.zenmerex.base.BaseTabOptionListV2Fragment
import app.list.PagingListViewModel as BaseViewModel
import common.app.meme.list.models.OptionModel
import common.app.meme.viewmodel.QuickInteractViewModel
import app.recycler.BaseItem as ListItem
import app.recycler.binder.CementBinder as ItemClickBinder
import app.util.GsonUtils as JsonHelper

class QuickInteractFragment : BaseTabOptionListV2Fragment<QuickInteractViewModel>() {

    private var refreshLayout: SwipeRefreshLayout? = null
    private var containerFragment: QuickInteractContainerFragment? = null

    override fun getLayoutId(): Int = R.layout.f_quick_interaction_layout

    override fun getViewModelClass(): Class<out BaseViewModel> = QuickInteractViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshLayout = findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout?
        readIndexArgument()
    }

    override fun loadData() {
        super.loadData()
        (refreshLayout as? SwipeRefreshLayout)?.isRefreshing = false
        registerClickListener()
        // The parent is recorded here. If the parent is not a `QuickInteractContainerFragment`,
        // this is null and option taps send nothing.
        this.containerFragment = (parentFragment) as? QuickInteractContainerFragment
    }

    private fun readIndexArgument() {
        arguments?.let {
            // A missing index falls back to 0, the first category.
            val index = it.getInt("key_index", 0)
            viewModel.setIndex(index)
        }
    }

    private fun registerClickListener() {
        val adapter = getAdapter()
        adapter?.addEventHook(object : ItemClickBinder<OptionModel.ViewHolder>(OptionModel.ViewHolder::class.java) {
            override fun onBind(viewHolder: OptionModel.ViewHolder) = viewHolder.itemView
            override fun onClick(
                view: View,
                viewHolder: OptionModel.ViewHolder,
                i: Int,
                rawModel: ListItem<*>,
            ) {
                handleItemClick(rawModel)
            }
        })
    }

    private fun handleItemClick(rawModel: ListItem<*>?) {
        // Taps on items that are not `OptionModel`s are ignored. A null JSON result, a missing
        // container or an unset listener also leads to no call.
        if (rawModel is OptionModel) {
            val jsonString: String? = JsonHelper.getInstance().toJson(rawModel.option)
            if (jsonString != null) {
                containerFragment?.categoryListener?.invoke(jsonString)
            }
        }
    }


}
