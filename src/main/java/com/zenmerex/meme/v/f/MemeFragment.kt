/*
 * Drives a grid panel of meme and emoji items supplied by MemePanelSource and forwards taps to
 * listeners set by the host. loadData runs the base loading first, then registers click binders on
 * the shared adapter, sets the grid span sizes and wires the delete icon. Tapping a meme reports
 * its credentialName and also moves that meme to the front of a recently used list kept as JSON in
 * MMKV. Tapping an emoji only reports its string.
 */
package com.zenmerex.meme.v.f

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.example.memelibs.R
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.meme.model.bean.Meme
import com.zenmerex.meme.model.bean.MeteorMemeInfo
import com.tencent.mmkv.MMKV
import app.navigation.ActivityUtils
import app.network.Http
import meme.panel.source.MemePanelSource
import meme.panel.item.EmoJiItem
import meme.panel.item.EmptyItem
import meme.panel.item.MemeItem
import meme.panel.item.TitleItem
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import kotlinx.android.synthetic.main.f_meme_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 功能描述: 贴纸控制器
 */
class MemeFragment : BaseTabOptionListV2Fragment<MemePanelSource>() {

    /**
     * Callback for the delete icon; the host decides what a delete does.
     */
    interface OnDelListener {
        fun onDelete()
    }

    private var onDelListener : OnDelListener? = null

    fun setOnDelListener(listener: OnDelListener) {
        this.onDelListener = listener
    }

    /* ----表情点击---- */
    interface OnEmoJiClickListener {
        fun onEmoJiClick(emoJi: String)
    }

    /**
     * With no listener set, a meme tap still saves the meme as recent but reports nothing.
     */
    private var emoJiClickListener : OnEmoJiClickListener? = null

    fun setEmoJiClickListener(listener: OnEmoJiClickListener) {
        this.emoJiClickListener = listener
    }


    override fun getLayoutId(): Int = R.layout.f_meme_layout

    override fun getViewModelClass(): Class<out PagingListViewModel> = MemePanelSource::class.java

    /**
     * super.loadData runs before the setup steps, which read getAdapter and getRecyclerView.
     */
    override fun loadData() {
        super.loadData()
        setupItemClicks()
        setupSpanSize()
        setupDelClick()
    }

    /**
     * 元素点击
     */
    private fun setupItemClicks() {
        getAdapter().addBinder(object : CementBinder<MemeItem.MemeViewHolder>(MemeItem.MemeViewHolder::class.java) {

            override fun onBind(viewHolder: MemeItem.MemeViewHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(v: View, holder: MemeItem.MemeViewHolder, position: Int, item: BaseItem<*>) {
                val rawModel = item
                if (rawModel is MemeItem) {
                    // The name is reported straight away, while the save below runs later on an IO
                    // coroutine.
                    emoJiClickListener?.onEmoJiClick(rawModel.meme.credentialName)
                    rawModel.meme?.let {
                        handleSaveEmoJi(it)
                    }
                }
            }
        })

        getAdapter().addBinder(object : CementBinder<EmoJiItem.EmoJiViewHolder>(EmoJiItem.EmoJiViewHolder::class.java) {

            override fun onBind(viewHolder: EmoJiItem.EmoJiViewHolder): View {
                return viewHolder.itemView
            }

            // Emoji taps are only reported and are never added to the recent list.
            override fun onClick(v: View, holder: EmoJiItem.EmoJiViewHolder, position: Int, item: BaseItem<*>) {
                val rawModel = item
                if (rawModel is EmoJiItem) {
                    emoJiClickListener?.onEmoJiClick(rawModel.emoJi)
                }
            }
        })
    }

    /**
     * 标题和空项占满一行
     */
    private fun setupSpanSize() {
        val layoutManager = getRecyclerView().layoutManager
        // The lookup is only installed for a GridLayoutManager; other layout managers keep their
        // default sizing.
        if (layoutManager != null && layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val item: BaseItem<*>? = getAdapter().getModel(position)
                    // Titles and empty placeholders take 7 spans and every other item takes 1, so
                    // in a 7-span grid each title gets its own row and the cells below it come
                    // seven to a row.
                    return if (item is TitleItem || item is EmptyItem) 7 else 1
                }
            }
        }
    }

    private fun setupDelClick() {
        // ivDel comes from the f_meme_layout synthetic import, so this runs only once the view
        // exists.
        ivDel.setOnClickListener {
            onDelListener?.onDelete()
        }
    }

    private fun handleSaveEmoJi(meme: Meme) {
        // The class-level lock makes the read, modify and write of the cached JSON happen one tap
        // at a time, so two quick taps cannot overwrite each other's update.
        ActivityUtils.getViewModelScope(viewModel).launch(Dispatchers.IO) {
            synchronized(MemeFragment::class.java) {
            val mmkv = MMKV.defaultMMKV()
            val inCache = mmkv.decodeString("_key_recently_user_meme")
            // When the cache is empty, a new list holding just this meme is written and null is
            // returned, which skips the reorder step below.
            val meteorMemeInfo = if (inCache.isNullOrEmpty()) {
                val memeInfo = MeteorMemeInfo(CopyOnWriteArrayList())
                memeInfo.meme.add(meme)
                MMKV.defaultMMKV().encode(
                    "_key_recently_user_meme",
                    Http.instance.gson?.toJson(memeInfo)
                )
                null
            } else {
                Http.instance.gson?.fromJson(inCache, MeteorMemeInfo::class.java)

            }

            meteorMemeInfo?.let {
                // Data class equality matches both fields, so a repeat tap moves the entry to the
                // front: for [A, B, C], tapping C gives [C, A, B].
                if (it.meme?.contains(meme) == true) {
                    if (it.meme?.remove(meme) == true) {
                        ActivityUtils.logObject("-----handleSaveEmoJi----当前相同，删除成功")
                    }
                }
                it.meme?.add(0, meme)
                // The list is written back whole and is not trimmed here, so it grows with each
                // distinct meme tapped.
                MMKV.defaultMMKV().encode(
                    "_key_recently_user_meme",
                    Http.instance.gson?.toJson(it)
                )
            }
            }
        }
    }

}
