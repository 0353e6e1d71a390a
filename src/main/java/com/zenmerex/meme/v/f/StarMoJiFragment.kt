/*
 * Shows one category's emoticons in a grid backed by StarMoJiViewModel. onCreate passes the
 * category key and group id from the arguments into the view model. initViews then wires click
 * handling, span sizes and a category listener. Clicking an emoticon follows a fixed sequence. It
 * starts a background usage report, posts the item's data to the value returned by
 * IIm.fetchSendStarMoJi, and asks the parent StarMoJiContainerFragment to close its dialog. When
 * the view model reports a category change, the container renames its first tab.
 */
package com.zenmerex.meme.v.f

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.example.memelibs.R
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.meme.model.MemeApi
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.core.network.client.ApiClient
import lib.core.ui.BaseViewModel
import lib.core.ui.FullSpanItem
import lib.core.ui.HeaderItem
import lib.core.emoticon.model.item.EmoticonItem
import lib.core.emoticon.viewmodel.StarMoJiViewModel
import lib.core.recycler.adapter.ListItem
import lib.core.recycler.adapter.event.ItemClickBinder

class StarMoJiFragment :
    BaseTabOptionListV2Fragment<StarMoJiViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.f_star_moji_layout
    }

    override fun getModelClass(): Class<out BaseViewModel> {
        return StarMoJiViewModel::class.java
    }


    /**
     * onCreate runs before the fragment's view exists, so the view model holds its keys before any
     * view setup begins.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setStartMoJiKey(arguments?.getString("start_mo_ji_key"))
        viewModel.setGroupId(arguments?.getString("group_id_key"))
    }

    /**
     * Each setup step uses safe calls, so it does nothing if recyclerAdapter or a
     * GridLayoutManager is absent when it runs.
     */
    override fun initViews() {
        super.initViews()
        setupItemClickListener()
        setupSpanSizeLookup()
        observeCategorySelection()
    }

    /**
     *  设置 item 点击事件 监听
     */
    fun setupItemClickListener() {
        // The whole item view of an EmoticonItem.Holder is the click target; clicks are passed on
        // with the row's model.
        recyclerAdapter?.bindClick(object :
            ItemClickBinder<EmoticonItem.Holder>(EmoticonItem.Holder::class.java) {
            override fun getClickView(viewHolder: EmoticonItem.Holder): View {
                return viewHolder.itemView
            }
            override fun onItemClick(
                v: View,
                viewHolder: EmoticonItem.Holder,
                position: Int,
                rawModel: ListItem<*>
            ) {
                handleItemClick(rawModel)
            }
        })
    }

    /**
     * Items other than EmoticonItem are ignored. The report does not block, so the dialog can
     * close while the request is still running.
     */
    fun handleItemClick(item: ListItem<*>) {
        if (item is EmoticonItem) {
            // The user id from the view model is sent as the uuid; the report is skipped when the
            // id is null or empty.
            postEmoticonsBehavior(item.data().emoticon_id,viewModel.getUserId())
            loadServer(this, IIm::class.java)
                .fetchSendStarMoJi()
                .postValue(item.data())
            (parentFragment as? StarMoJiContainerFragment)?.closeParentDialog()
        }
    }

    /**
     *  监听类目选中事件，用于更改对应 Tab 名称
     */
    fun observeCategorySelection() {
        // The isAdded check keeps a callback that arrives after detach from reaching
        // parentFragment; a null category gives a null tab title.
        viewModel.setOnCategoryChangedListener {
            if (isAdded) {
                (parentFragment as? StarMoJiContainerFragment)?.updateFirstTabTitle(it?.title)
            }
        }
    }

    /**
     *  设置 Grid 布局的 SpanSizeLookup
     *  Header 等条目占满整行
     */
    fun setupSpanSizeLookup() {
        (recyclerView?.layoutManager as? GridLayoutManager)?.also { layoutManager ->
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // HeaderItem and FullSpanItem rows take the full span count, every other row takes
                // 1. For example, with a span count of 4, a header fills a row and emoticons sit
                // four to a row.
                override fun getSpanSize(position: Int): Int {
                    return when (recyclerAdapter?.getItem(position)) {
                        is HeaderItem -> viewModel.getSpanCount()
                        else -> {
                            when (recyclerAdapter?.getItem(position)) {
                                is FullSpanItem -> viewModel.getSpanCount()
                                else -> 1
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     *  表情 id 与 uuid 均不为空时才上报
     */
    fun postEmoticonsBehavior(emoticon_id: String?,uuid: String?) {
          // Either value being null or empty ends the call without a request.
          if(emoticon_id.isNullOrEmpty() || uuid.isNullOrEmpty()){
              return
          }
        // The coroutine is not tied to this fragment, so the request can finish after the dialog
        // closes; any exception is swallowed, so a failure is silent.
        GlobalScope.launch {
            try {
                ApiClient.create(MemeApi::class.java).postEmoticonsBehavior(emoticon_id, uuid)
            } catch (e: Exception) {
            }
        }
    }

}
