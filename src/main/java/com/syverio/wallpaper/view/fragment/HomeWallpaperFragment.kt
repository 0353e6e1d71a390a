/*
 * Shows the wallpaper home screen: a horizontal channel strip in tab_container above a category
 * list in content_container. Category groups come from WallPaperApi, either from a result fetched
 * earlier by preLoadData or from a fresh request in loadData. loadData opens the first channel's
 * list, adds the strip, and then wires the strip's callback. After that, clicking a ChannelItem
 * selects it and asks showChannel for that channel. showChannel keeps one child fragment per
 * channel tag, hiding the current one and showing or adding the next.
 */
package com.syverio.wallpaper.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.wallpaper.R
import com.syverio.wallpaper.model.WallPaperApi
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.CommonListFragment
import com.zenmerex.router.BaseModel
import app.network.Http as ServiceRegistry
import app.analytics.GrowingIoHelper as StatisticsTracker
import app.list.ListState as ListLoadParams
import app.list.ControllerListLoader as ListLoader
import com.syverio.aiboyfriend.view.ConfigurableListFragment
import app.ui.popup.ItemBinder
import app.recycler.BaseItem as ListItem
import androidx.lifecycle.viewModelScope
import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils
import com.syverio.wallpaper.view.item.CategoryItem
import com.syverio.wallpaper.view.item.ChannelItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.setOnDebouncedClickListener as setClick

class HomeWallpaperFragment : BaseTabOptionSimpleFragment() {
    companion object {
        /**
         * Shared by all instances; stays null until preLoadData's request returns, and also keeps
         * a failed result, which loadData then skips.
         */
        var cachedModel: BaseModel<WallPaperApi.ChannelResult>? = null

        /**
         * The request carries no parameters, and the caller's scope owns it, so cancelling that
         * scope drops the result.
         */
        fun preLoadData(scope: CoroutineScope) {
            scope.launch {
                cachedModel = ServiceRegistry.createApi(WallPaperApi::class.java).fetchCategoryGroup(emptyMap())
            }
        }
    }

    var channels: List<WallPaperApi.Channel>? = null
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatisticsTracker.setPageName2(this, "wallpaper")
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_wallpaper

    override fun initView(view: View) {
    }

    override fun loadData() {
        // Top padding clears the status bar plus a 44dp bar and bottom padding leaves 53dp;
        // setPadding replaces, so repeated loads do not add up.
        getView()?.setPadding(0, StatusBarUtils.getStatusBarHeight(activity) + resources.getDimensionPixelOffset(R.dimen.dp_44), 0, DimensionUtils.getDimensionPixel(R.dimen.dp_53))
        viewModel.viewModelScope.launch {
            // A successful preload is reused and is never cleared, so every later load in the
            // process takes it without a fresh request. If the preload has not finished or failed,
            // the group is fetched directly.
            val result = cachedModel?.takeIf { it.ec == 0 } ?: ServiceRegistry.createApi(WallPaperApi::class.java).fetchCategoryGroup(emptyMap())
            // A non-zero ec leaves the screen empty and channels unchanged.
            if (result.ec != 0) return@launch
            channels = result.data?.channels
            channels?.apply {
                if (isEmpty()) return@apply
                // The first channel's list gets an empty Bundle, so its request carries no
                // channel_id, unlike lists opened by a click.
                val channelHolder = newChannelHolder(Bundle())
                showChannel(first(), R.id.content_container, { channelHolder.fragment })
                val channelHolderForList = createChannelHolderForList(this)
                childFragmentManager.beginTransaction()
                        .add(R.id.tab_container, channelHolderForList.fragment)
                        .commitAllowingStateLoss()
                // Until this line runs, a click only changes the selection, because the holder's
                // callback is still null.
                setupChannelCallback(channelHolderForList)
            }
        }
    }

    private fun showChannel(channel: WallPaperApi.Channel, @IdRes containerViewId: Int, fragmentFactory: (String) -> Fragment) {
        childFragmentManager.beginTransaction().apply {
            //第一步先隐藏上一个fragment
            currentFragment?.let { current ->
                //利用官方的方法进行相对合理的缓存
                hide(current)
            }
        }.let {
            // The channel's toString is the tag, so a channel with the same string is found again
            // and reshown instead of rebuilt, keeping its loaded list.
            val key = channel.toString()
            //第二步再添加新的相关的view
            val fragment = childFragmentManager.findFragmentByTag(key)?.also { found -> it.show(found) }
                    ?: fragmentFactory(key)
                    .apply {
                        it.add(containerViewId, this, key)
                    }
            // commitAllowingStateLoss lets this run from the coroutine even after state is saved,
            // at the cost of the change being lost on restore.
            it.commitAllowingStateLoss()
            currentFragment = fragment
        }
    }

    private fun newChannelHolder(args: Bundle, channelResult: WallPaperApi.ChannelResult? = null) : ChannelHolder {
        val channelHolder = ChannelHolder()
        channelHolder.fragment.arguments = args
        channelHolder.fragment.topPadding = 0
        channelHolder.fragment.recyclerConfig = { it.setBackgroundColor(Color.WHITE) }
        channelHolder.fragment.loader = createCategoryDataSource(channelHolder, channelResult)
        return channelHolder
    }

    private fun createCategoryDataSource(channelHolder: ChannelHolder, channelResult: WallPaperApi.ChannelResult?): ListLoader = CategoryDataSource(channelHolder)

    //todo 缺少合理缓存, 每次都重新刷新的机制存在, 需要添加合适的缓存机制
    private class CategoryDataSource(private val holder: ChannelHolder) : ListLoader {
        override suspend fun fetchData(params: ListLoadParams): List<ListItem<*>> {
            // Arguments are read at fetch time, so a refresh uses whatever Bundle the fragment
            // holds then; with no arguments the list is empty.
            val arguments = holder.fragment.arguments ?: return mutableListOf()
            val map = mutableMapOf<String, String>()
            arguments.keySet().forEach {
                // Each value becomes text via a string template: channel_id "12" gives
                // {channel_id=12}, and a null value becomes "null".
                map[it] = "${arguments[it]}"
            }
            val wallPaperApi = params.createService(WallPaperApi::class.java)
            val wallPaper = wallPaperApi.fetchCategoryGroup(map)
                    .let {
                        // Missing data or lists yields an empty list rather than an error.
                        it.data?.lists
                    }
            return mutableListOf<ListItem<*>>().apply {
                wallPaper?.forEach {
                    this.add(CategoryItem(it))
                }
            }
        }

    }

    private fun createChannelHolderForList(list: List<WallPaperApi.Channel>): ChannelHolder {
        val channelHolder = ChannelHolder()
        channelHolder.fragment.topPadding = 0
        channelHolder.fragment.recyclerConfig = { LayoutManagerInitializer(it); it.setBackgroundColor(Color.WHITE) }
        channelHolder.fragment.loader = object : ListLoader {
            override suspend fun fetchData(params: ListLoadParams): List<ListItem<*>> {
                // the first channel starts out selected
                return list.mapIndexedTo(ArrayList<ListItem<*>>(list.size)) { index, channel ->
                    ChannelItem(channel, index == 0).also {
                        bindChannelStrategy(it, channelHolder)
                    }
                }
            }
        }
        return channelHolder
    }

    private class ChannelBindStrategy(
        private val item: ChannelItem,
        private val channelHolder: ChannelHolder
    ) : ItemBinder<ChannelItem.ViewHolder> {


        override fun bind(holder: ChannelItem.ViewHolder) {
            holder.itemView.setClick {
                // Returns without touching the selection unless hasItemComposer is true.
                if (!channelHolder.fragment.hasItemComposer()) return@setClick
                //保证只有一个被选中
                channelHolder.fragment.getAdapter().models.filterIsInstance(ChannelItem::class.java).forEach {
                    it.setSelected(false)
                }
                item.setSelected(true)
                // A full notify redraws every item because the previously selected position is not
                // tracked.
                channelHolder.fragment.getAdapter().notifyDataSetChanged()
                // The callback gets a one-element list, and setupChannelCallback reads only its
                // first entry.
                channelHolder.callback?.invoke(listOf(item.channel))
            }

        }
    }

    fun bindChannelStrategy(item: ChannelItem, channelHolder: ChannelHolder) {
        // Runs for each item on every fetch, so a reload gives fresh binders tied to the same
        // holder.
        item.setItemBinder(ChannelBindStrategy(item, channelHolder))
    }

    private object LayoutManagerInitializer : (RecyclerView) -> Unit {
        override fun invoke(recyclerView: RecyclerView) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
        }

    }

    class ChannelHolder {
        /**
         * Each holder makes its own list fragment; the loader set on it decides whether it lists
         * categories or channels.
         */
        val fragment = ConfigurableListFragment()

        /**
         * Only the strip's holder receives one, in setupChannelCallback.
         */
        var callback: ((List<WallPaperApi.Channel>) -> Unit)? = null
    }

    private fun setupChannelCallback(channelHolder: ChannelHolder) {
        channelHolder.callback = { channels: List<WallPaperApi.Channel> ->
            val args = Bundle()
            val channel = channels.first()
            args.putString("channel_id", channel.channel_id)
            showChannel(channel, R.id.content_container, {
                // This holder and its Bundle are built only when showChannel finds no fragment for
                // the channel.
                newChannelHolder(args).fragment
            })
        }
    }
}
