/*
 * Shows picture content items full screen inside a ContentFullFragment. Items come either from a
 * list handed over through a static cache or from one item fetched by id. The companion launch
 * stores the list under a random UUID key, puts that key in the bundle as "resource", and passes
 * repository to the started screen through the launch callback. onCreate reads the key, and
 * initDataSource swaps the fragment's repositoryFactory so the first load returns the cached list
 * or the fetched item, while MORE loads page through repository. onDestroy drops the cache entry,
 * and focus changes and delete-dialog callbacks act on the adapter's items.
 */
package com.zenmerex.handsome.view.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.drawerlayout.widget.DrawerLayout
import com.example.collection.CollectionApi
import com.google.gson.JsonNull
import com.zenmerex.base.BaseFragment
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.base.dialog.MeteorDeleteDialogFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.view.fragment.ContentFullFragment
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.content.IContent
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.chat.switchmap.ExposureTracker
import app.chat.switchmap.FullContentController
import app.chat.switchmap.content.PictureContentBuilder
import app.image2.ImageLoader
import app.network.Http
import app.recycler.BaseItem
import app.list.ContentListLoader
import app.list.PagedListSource
import app.list.PagedListSource.LoadType
import app.toolbar.BaseToolbar
import app.navigation.showToast
import app.navigation.startVisibleActivityWithCallback
import app.util.ResourceUtils
import app.util.StatusBarUtils
import java.util.UUID

class PictureDetailActivity : BaseToolbarActivity(), MeteorDeleteDialogFragment.MeteorClickListener,
    MeteorShareOrInviteDialogFragment.ActionListener {
    private var contentFragment: ContentFullFragment? = null

    /**
     * Assigned by the launch callback; when null, MORE loads fall back to the fragment's original
     * repository factory.
     */
    private var repository: ContentListLoader? = null

    var position = 0

    /**
     * Item that onDeleteConfirmed removes from the adapter and deletes from its collection.
     */
    var currentItem: FullContentController? = null
    /**
     * Key into contentListsCache taken from the "resource" extra; onDestroy also uses it to drop
     * that entry.
     */
    private var resourceKey: String? = ""

    /**
     * True until the first onWindowFocusChanged, so the focus gained on entry does not replay
     * exposure.
     */
    private var skipNextFocus = true

    /**
     * Depth-first search: returns true if this fragment, or any BaseFragment nested in its child
     * managers, has isPreloadEnabled set.
     */
    private fun hasPendingFragments(fragment: BaseFragment<*>): Boolean {
        if (fragment.isPreloadEnabled) return true
        for (childFragment in fragment.childFragmentManager.fragments.filterIsInstance<BaseFragment<*>>()) {
            if (hasPendingFragments(childFragment)) return true
        }
        return false
    }

    /**
     * Back is swallowed while any top-level BaseFragment tree reports isPreloadEnabled; otherwise
     * default handling runs.
     */
    override fun onBackPressed() {
        for (fragment in supportFragmentManager.fragments.filterIsInstance<BaseFragment<*>>()) {
            if (hasPendingFragments(fragment)) return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_picture)

        StatusBarUtils.setStatusBarColor(
            this, Color.TRANSPARENT
        )
        StatusBarUtils.setNavigationBarColor(this, Color.parseColor("#000000"))

        // The drawer listener is wrapped so sliding fades the content view; this needs the
        // fragment to supply a non-null drawerListener, or the !! throws.
        contentFragment = ContentFullFragment().apply {
            drawerListener = DrawerListenerWrapper(drawerListener!!)
            position = this@PictureDetailActivity.intent.getIntExtra("position", 0)
            isFromDetail = true
            refreshEnabled = false
        }

        if (this.intent == null) {
            finish()
            return
        }

        // resourceKey keeps its default of "" when the extra is absent.
        if (intent.getStringExtra("resource") != null) {
            resourceKey = intent.getStringExtra("resource")!!
        }

        // Runs before the transaction is committed, so the replacement factory is set before the
        // fragment is attached.
        initDataSource()

        supportFragmentManager.beginTransaction()
            .add(R.id.container, contentFragment!!, "ContentFullFragment").commitAllowingStateLoss()

        // The close icon goes through onBackPressed so the preload check applies to it as well.
        findViewById<ImageView>(R.id.black_iv).setOnClickListener {
            onBackPressed()
        }
    }

    private fun initDataSource() {
        val position = intent.getIntExtra("position", 0)

        // Paging cursor from the previous screen; absent extras give false and 0, which leave the
        // paging params untouched.
        val hasNext = this.intent.getBooleanExtra("has_next", false)
        val nextId = this.intent.getLongExtra("next_offset", 0)
        val nextScore = this.intent.getLongExtra("last_score", 0)

        // The original factory is invoked once, now, before it is replaced, and its source is kept
        // for MORE loads when repository is null.
        val rollbackRepository = contentFragment?.repositoryFactory?.invoke(contentFragment!!)

        contentFragment?.repositoryFactory = { fragment ->
            object : PagedListSource {
                override suspend fun fetchData(loadType: LoadType): List<BaseItem<*>> {
                    when (loadType) {
                        LoadType.MORE -> {
                            val repository = this@PictureDetailActivity.repository
                                ?: return rollbackRepository!!.fetchData(loadType)
                            // Pages through repository with the fragment's default config, turning
                            // each Lists into an item; null entries make the !! throw.
                            return repository.load(fragment.getItemComposer().defaultConfig)
                                .map {
                                    buildItem(
                                        it!!, fragment
                                    )
                                }
                                .toMutableList()
                        }
                        else -> {
                            // The pre-draw listener stays registered and returns true each frame,
                            // so this flag limits the scroll to the first frame only.
                            var scrollToTop = false
                            // 首次绘制前滚动到进入时的位置
                            fragment.getRecyclerView().viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                                override fun onPreDraw(): Boolean {
                                    if (scrollToTop == false) {
                                        fragment.getRecyclerView().scrollToPosition(position)
                                        scrollToTop = true
                                    }
                                    return true
                                }
                            })

                            // Stores the cursor as strings, e.g. has_next true, next_offset 40 and
                            // last_score 7 become "true", "40" and "7" in loadingListener.params.
                            if (hasNext) {
                                fragment.getItemComposer().defaultConfig.loadingListener.params.set(
                                    "has_next", hasNext.toString()
                                )
                                fragment.getItemComposer().defaultConfig.loadingListener.params.set(
                                    "next_offset", nextId.toString()
                                )
                                fragment.getItemComposer().defaultConfig.loadingListener.params.set(
                                    "last_score", nextScore.toString()
                                )
                                fragment.getItemComposer().defaultConfig.loadingState.value = hasNext
                            }
                            fragment.getItemComposer().defaultConfig.loadingState.value = hasNext
                            fragment.getItemComposer().defaultConfig.loadingState.value =
                                hasNext

                            val contentId = this@PictureDetailActivity.intent.getStringExtra("contentid")
                            val traceInfo = this@PictureDetailActivity.intent.getStringExtra("trace_info")

                            // With no contentid, the first page comes from the cached list;
                            // otherwise a single item is fetched by id.
                            if (contentId.isNullOrEmpty()) {
                                // Works on a copy, so the cached list is not changed; a missing
                                // key yields an empty page.
                                val res = contentListsCache[resourceKey!!]?.toMutableList()
                                    ?: mutableListOf()
                                // removeIf needs API 24, so entries with a non-empty action are
                                // dropped only on N and above and kept on older devices.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    res.removeIf { it?.action?.isNotEmpty() ?: false }
                                }

                                return res.map {
                                    buildItem(it!!, fragment)
                                }.toMutableList()
                            } else {
                                return requestSingleDetail(contentId, fragment, traceInfo)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns one built item when ec is 0 and an empty list for any other code; on success, data
     * must be non-null.
     */
    private suspend fun requestSingleDetail(
        id: String,
        fragment: ContentFullFragment,
        traceInfo: String?
    ): MutableList<BaseItem<*>> {
        val result = Http.instance.createService(ContentApi::class.java).contentInfo(id, traceInfo ?: "")
        return if (result.ec == 0) {
            val contents = result.data!!
            return mutableListOf(buildItem(contents.content, fragment))
        } else {
            mutableListOf()
        }
    }

    private fun buildItem(it: Lists, fragment: ContentFullFragment): BaseItem<*> {
        return PictureContentBuilder(it, fragment).buildPresenter()
    }

    // 侧滑时按偏移淡出内容视图，其余回调交给原监听
    private inner class DrawerListenerWrapper(val actualListener: DrawerLayout.DrawerListener) :
        DrawerLayout.DrawerListener {
        /**
         * Looked up when the wrapper is built in onCreate, after setContentView, so R.id.content
         * can be found.
         */
        private val contentView = findViewById<View>(R.id.content)
        private var listener: DrawerLayout.DrawerListener = actualListener

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            // slideOffset runs from 0 when closed to 1 when open, so half open (0.5) gives alpha
            // 0.5 and fully open hides the content.
            contentView?.alpha = (1 - slideOffset)
            listener.onDrawerSlide(drawerView, slideOffset)
        }

        override fun onDrawerClosed(drawerView: View) {
            actualListener.onDrawerClosed(drawerView)
        }

        override fun onDrawerOpened(drawerView: View) {
            actualListener.onDrawerOpened(drawerView)
        }

        override fun onDrawerStateChanged(newState: Int) {
            actualListener.onDrawerStateChanged(newState)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // On a configuration change the entry is kept, because the recreated activity reads the
        // same key from its intent.
        if (!isChangingConfigurations) {
            resourceKey?.let { contentListsCache.remove(it) }
        }
        ImageLoader.get(this).clearMemory()
    }

    override fun onResume() {
        super.onResume()
        scope.launch {
            StatusBarUtils.setStableLayout(this@PictureDetailActivity)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Reapplies the stable layout 100 ms after focus returns, in addition to the call in
            // onResume.
            scope.launch {
                delay(100)
                StatusBarUtils.setStableLayout(this@PictureDetailActivity)
            }
        }
        // 首次进入不用处理曝光
        if (skipNextFocus) {
            skipNextFocus = false
            return
        }

        // Stops here if the fragment or its adapter is not available.
        val items = contentFragment?.getAdapter()?.items?.filterIsInstance<FullContentController>() ?: return
        // 重新回到此页面，上一次是disappeartotal的当前项重新完全曝光
        if (hasFocus) {
            // On regaining focus, the item at position that ended in DISAPPEARTOTAL goes through
            // APPEAR then APPEARTOTAL, like a fresh exposure; losing focus runs the reverse pair.
            for (it in items.filter {
                it.getExposureState() == ExposureTracker.ExposureState.DISAPPEARTOTAL && it.currentHolder?.adapterPosition == position
            }) {
                it.setState(ExposureTracker.ExposureState.APPEAR)
                it.setState(ExposureTracker.ExposureState.APPEARTOTAL)
            }
        } else {
            for (it in items.filter {
                it.getExposureState() == ExposureTracker.ExposureState.APPEARTOTAL && it.currentHolder?.adapterPosition == position
            }) {
                it.setState(ExposureTracker.ExposureState.DISAPPEAR)
                it.setState(ExposureTracker.ExposureState.DISAPPEARTOTAL)
            }
        }
    }

    override fun onDeleteConfirmed(result: Boolean) {
        // Work runs only when result is false: the item leaves the adapter at once, then the
        // collection delete request runs in scope.
        if (!result) {
            currentItem?.let { contentFragment?.getAdapter()?.removeItem(it) }

            scope.launch {
                // Without collection info the request is skipped with a toast, but the item has
                // already been removed from the adapter.
                currentItem?.content?.collection ?: run {
                    showToast("没有收藏夹信息，无法删除")
                    return@launch
                }

                val result = Http.instance.createService(CollectionApi::class.java)
                    .deleteContent(currentItem?.content?.collection?.id!!, currentItem?.content?.id!!)

                // Only ec 0 is handled; any other code, or a null result, ends silently.
                when (result?.ec) {
                    0 -> {
                        loadServer(IFavoriteChange::class.java).changed(
                            currentItem?.content?.collection?.id!!, IFavoriteChange.Type.EDIT
                        )
                        val cid = currentItem?.content?.id
                        // JsonNull gives no root id; otherwise the id element's string form is
                        // used, which keeps the quotes of a string id, so "abc" becomes "\"abc\""
                        // until replace strips them.
                        val rootCid = currentItem?.content?.root_content_info?.let {
                            if (it is JsonNull) return@let null
                            "${it.asJsonObject?.get("id")}"
                        }

                        if (cid != null) {
                            loadServer(IContent::class.java).fetchRemoveContentLiveData()
                                .postValue(cid to rootCid?.replace("\"", ""))
                        }
                    }
                }
            }

            // Checked right after the removal above, without waiting for the network request; an
            // empty adapter closes the screen.
            if (contentFragment?.getAdapter()?.items?.size == 0) {
                finish()
            }
        }
    }

    override fun onOptionAction(option: String?) {
        // Only the delete option opens the confirmation dialog; every other option is ignored.
        if (ResourceUtils.getString(R.string.meter_delete) == option) {
            MeteorDeleteDialogFragment.Companion.showFromActivity(
                this,
                "MeteorDeleteDialogFragment",
                "是否删除此内容",
                "取消",
                "确定"
            )
        }
    }

    companion object {
        /**
         * Static map shared by all instances, so lists survive the activity start; each launch
         * gets a fresh UUID key, so concurrent launches do not overwrite each other.
         */
        private var contentListsCache = mutableMapOf<String, List<Lists>>()

        fun launch(bundle: Bundle, contentListData: List<Lists>, repository: ContentListLoader? = null) {
            val key = UUID.randomUUID().toString()
            contentListsCache[key] = contentListData
            bundle.putString("resource", key)
            startVisibleActivityWithCallback(PictureDetailActivity::class.java, bundle) {
                this.repository = repository
            }
        }
    }

    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply {
            // layoutRes is set to -1 on the base toolbar config.
            layoutRes = -1
        }
    }
}
