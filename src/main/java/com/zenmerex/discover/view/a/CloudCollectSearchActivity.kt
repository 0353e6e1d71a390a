/*
 * Lets the user search by typing a keyword or by tapping one from a stored history, then opens a
 * cloud preview for that keyword and closes itself. onCreate binds the listeners, then loadHistory
 * reads a JSON keyword list from MMKV and shows it as wrapping chips in a RecyclerView. Typed
 * searches go through performSearch, which queues saveHistory to put the keyword at the front of
 * that same JSON list under the same key. Tapped chips search without saving. The adapter field
 * stays null until loadHistory's coroutine runs, so every later use of it is null-safe.
 */
package com.zenmerex.discover.view.a

import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.discover.R
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.discover.model.bean.CloudSearchList
import com.zenmerex.discover.view.fragment.CloudPreviewFragment
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.tencent.mmkv.MMKV

import app.util.KeyboardUtils
import app.util.ResourceUtils
import app.util.StatusBarUtils
import app.util.AppContextHolder
import app.toast.ToastUtils
import app.network.Http
import app.discover.cards.KeywordController
import app.discover.search.SearchConfig
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import app.recycler.binder.CementBinder
import app.navigation.startVisibleActivityWithBundle
import app.toolbar.BaseToolbar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.concurrent.CopyOnWriteArrayList

class CloudCollectSearchActivity : BaseToolbarActivity() {

    /**
     * Keeps the inherited toolbar config and only sets layoutRes to -1; how that value is handled
     * is up to BaseToolbarActivity.
     */
    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply {
            layoutRes = -1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(R.layout.activity_search_cloud_search)
        // Listeners are bound before the history is loaded, so the search box works even while the
        // chip list is still empty.
        bindListeners()
        loadHistory()
    }

    /**
     * Assigned only inside loadHistory's coroutine, which is why each use goes through a safe
     * call.
     */
    var adapter: ItemAdapter? = null

    /**
     * Routes a tap on any KeywordHolder view to onItemClicked with the bound model; if adapter is
     * still null, the safe call registers nothing.
     */
    private fun bindItemClick() {
        adapter?.register(object : CementBinder<KeywordController.KeywordHolder>(KeywordController.KeywordHolder::class.java) {
            override fun onBind(viewHolder: KeywordController.KeywordHolder) = viewHolder.itemView

            override fun onClick(
                view: View,
                viewHolder: KeywordController.KeywordHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                onItemClicked(rawModel)
            }
        })
    }

    /**
     * Puts `space` pixels to the left of each item and leaves the other sides as the superclass
     * set them; here space comes from R.dimen.dp_10.
     */
    class ItemSpacingDecoration(private var space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = space
        }
    }

    private fun loadHistory() {
        scope.launch {
            val list: ArrayList<BaseItem<*>> = ArrayList()
            // An empty default means nothing is stored yet, so the adapter is set with no items.
            val history = MMKV.defaultMMKV().decodeString("extra_cloud_search_history", "")
            if (!history.isNullOrEmpty()) {
                // If gson is null or the JSON has no list, histories is null and no chips are
                // added.
                val histories = Http.instance.gson?.fromJson(history, CloudSearchList::class.java)
                // only the ten most recent keywords are shown
                histories?.list?.filterIndexed { index, _ -> index <= 9 }?.forEach { keyStr -> list.add(KeywordController(keyStr)) }
            }

            // Row direction with wrapping lays the chips out left to right and starts a new line
            // when a row is full.
            val layoutManager = FlexboxLayoutManager(AppContextHolder.getAppContext()).apply {
                this.flexDirection = FlexDirection.ROW
                this.flexWrap = FlexWrap.WRAP
                this.justifyContent = JustifyContent.FLEX_START
            }

            adapter = ItemAdapter()

            findViewById<RecyclerView>(R.id.rv_history).let { rcView ->
                rcView.layoutManager = layoutManager
                rcView.adapter = adapter
                rcView.addItemDecoration(
                    CloudCollectSearchActivity.ItemSpacingDecoration(
                        ResourceUtils.getDimensionPixelSize(
                            R.dimen.dp_10
                        )
                    )
                )
            }
            adapter?.setItems(list)
            bindItemClick()
        }
    }

    private fun saveHistory(keyword: String) {
        scope.launch(Dispatchers.IO) {
            // A null read ends the coroutine without saving, while an empty string starts a new
            // one-element list.
            val history = MMKV.defaultMMKV().decodeString("extra_cloud_search_history", "") ?: return@launch
            if (history.isEmpty()) {
                val list = CopyOnWriteArrayList<String>()
                list.add(keyword)
                Http.instance.gson?.toJson(CloudSearchList(list))?.let {
                    MMKV.defaultMMKV().encode("extra_cloud_search_history", it)
                }
            } else {
                val histories = Http.instance.gson?.fromJson(history, CloudSearchList::class.java)
                // A stored value that parses to no entries is left as it is, and the keyword is
                // not written.
                if (histories?.list.isNullOrEmpty())
                    return@launch

                // move an existing keyword to the front instead of duplicating it
                if (histories?.list?.contains(keyword) == true) {
                    histories?.list?.remove(keyword)
                }
                // The newest keyword goes to index 0, so loadHistory's first ten are the most
                // recent; for example, [b, a, c] plus a becomes [a, b, c]. The stored list itself
                // has no size limit.
                histories?.list?.add(0, keyword)
                Http.instance.gson?.toJson(histories)?.let {
                    MMKV.defaultMMKV().encode("extra_cloud_search_history", it)
                }
            }
        }
    }

    private fun submitSearch() {
        findViewById<EditText>(R.id.et_search).let { edit ->
            val text = edit.text.toString()
            // Trimming means "  cat " searches "cat", and input of only spaces becomes empty,
            // which gets the toast in performSearch.
            performSearch(text.trim())
        }
    }

    private fun onItemClicked(item: BaseItem<*>) {
        if (item is KeywordController) {
            // History taps pass save = false, so picking an old keyword leaves the stored order
            // unchanged.
            performSearch(item.keyword, false)
        }
    }

    private fun bindListeners() {
        findViewById<TextView>(R.id.iv_topic_close).setOnClickListener {
            finish()
        }
        // Only IME_ACTION_SEARCH is consumed; returning false for other actions leaves them to the
        // EditText's default handling.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(this@CloudCollectSearchActivity)
                submitSearch()
                handled = true
            }
            handled
        }
        findViewById<RelativeLayout>(R.id.search_clear_btn).setOnClickListener {
            findViewById<EditText>(R.id.et_search).setText("")
        }
        findViewById<TextView>(R.id.tv_clear_history).setOnClickListener {
            adapter?.apply {
                refresh()
            }
            // An empty string under the key reads as "no history" in both loadHistory and
            // saveHistory; the adapter's refresh() is called before it.
            MMKV.defaultMMKV().encode("extra_cloud_search_history", "")
        }
    }

    private fun performSearch(text: String?, save: Boolean? = true) {
        // Null or empty text shows a toast and returns before anything is saved or opened.
        if (text.isNullOrEmpty()) {
            ToastUtils.showToastCatching("搜索的内容不能为空哦~")
            return
        }
        // Only an explicit true saves, so a null save flag acts like false.
        if (save == true)
            // The save runs on the IO dispatcher and is not awaited, so navigation and finish()
            // follow right away.
            saveHistory(text)
        // The keyword is appended to the search URL with its reserved ASCII characters (spaces, &,
        // #, ? and the like) URL-encoded and other characters as they are, and this screen then
        // finishes so it is not left in the back stack.
        CloudPreviewFragment.openCloudPreview(SearchConfig.searchUrl + text.map { if (it.code < 0x80) Uri.encode(it.toString()) else it }.joinToString(""))
        finish()
    }

    companion object {
        fun launch(searchUrl: String) {
            // Does nothing if there is no visible activity or its get() returns null; otherwise it
            // starts this screen with searchUrl under "extra_search_url_key".
            loadServer(IActivityOwner::class.java).curVisibleActivity()?.let {
                if (it.get() == null)
                    return
                val bundle = Bundle().apply {
                    putString("extra_search_url_key", searchUrl)
                }
                startVisibleActivityWithBundle(CloudCollectSearchActivity::class.java, bundle)
            }
        }
    }
}
