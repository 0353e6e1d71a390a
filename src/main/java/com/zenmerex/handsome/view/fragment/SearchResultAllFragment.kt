/*
 * Builds the combined search result list. getDataStore sets up a loader that sends the keyword
 * argument to the search API and turns the response into list items, section by section, finishing
 * with a spacer. For each item it appends, LayoutRecordBuilder appends an ItemRecord to
 * itemRecords, so record n describes adapter position n. The scroll callback installs a 4-span
 * grid whose span lookup and decoration both read that same list. This gives full-width rows (span
 * 4), two-column collection cards (span 2) and four-column video and image cards (span 1). Section
 * header taps switch the tab of a parent SearchFragment.
 */
package com.zenmerex.handsome.view.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.model.SearchApi
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.router.content.Lists
import com.yalantis.ucrop.R
import app.navigation.ActivityUtils
import app.network.Http
import app.analytics.GrowingIoHelper
import app.dynamic.scoreitem.DynamicControllerShareProviderImp
import app.dynamic.scoreitem.DynamicGraphicController
import app.dynamic.scoreitem.DynamicScoreItemController
import app.dynamic.scoreitem.PkItemController
import app.list.EmptyInfo
import app.list.ListState
import app.list.SpaceItem
import app.recycler.BaseItem
import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.FavoritesItemController
import app.chat.switchmap.ItemBinder
import app.chat.switchmap.PlaceholderItemController
import app.chat.switchmap.SectionHeaderItemController
import app.chat.switchmap.TopicItemController
import app.chat.switchmap.UserItem
import app.chat.switchmap.WebSearchAdapter
import app.util.ResourceUtils as UIUtils
import unnamed.setSize

class SearchResultAllFragment : BaseTabOptionListFragment() {

    /**
     * Holds the span (out of the grid's 4) and pixel offsets for one adapter position. position is
     * the record's index in the list at the moment it is created.
     */
    @Keep
    data class ItemRecord(var span: Int, var topSpace: Int, var leftSpace: Int, var bottomSpace: Int, var rightSpace: Int, var position: Int)

    /**
     * The builder, the span lookup and the decoration all share this list by reference. Clearing
     * and refilling it in buildItems changes the layout for all three without re-creating them.
     */
    val itemRecords = mutableListOf<ItemRecord>()

    /**
     * Appends to itemRecords. Each section method calls it once for every item it adds, which
     * keeps record indices aligned with item indices.
     */
    private val recordBuilder: LayoutRecordBuilder = LayoutRecordBuilder(itemRecords)

    override fun getDataStore(): ListState{
        val state = ListState()
        state.columnCount = 1

        /**
         * Each early exit below returns an empty mutable list instead of throwing: when there are
         * no arguments, when the keyword is null or empty, or when the response has no data.
         */
        ActivityUtils.loadRepository(state) {

            if (arguments == null) return@loadRepository mutableListOf()
            val keyword = arguments?.getString("keyword")
            if (keyword.isNullOrEmpty()) return@loadRepository mutableListOf()

            // A missing request id is sent as an empty string.
            val model = Http.createService(SearchApi::class.java)
                .searchAll(keyword, arguments?.getString("key_request_id")?:"")

            // Both a null response model and null data end the load with an empty list.
            val data = model?.data ?: return@loadRepository mutableListOf()

            buildItems(data)
        }

        /**
         * Runs with the RecyclerView to install the grid and the decoration. Both read itemRecords
         * at layout time, so records built later by the loader still apply.
         */
        state.scrollCallback = { recycler ->
            val manager = CustomFocusLinearLayoutManager(activity)
            manager.spanSizeLookup = ItemSpanSizeLookup(itemRecords)
            recycler.layoutManager = manager
            recycler.addItemDecoration(ItemSpacingDecoration(itemRecords))
        }
        state.config = EmptyInfo(R.mipmap.guest_status_empty_icon, UIUtils.getString(R.string.search_empty_text))
        return state
    }

    /**
     * Rebuilds itemRecords from scratch and returns items in a fixed section order: web search,
     * topics, videos, images, collections, posts, users. Each section appends its header, items
     * and closing divider together with matching records.
     */
    private fun buildItems(data: SearchApi.SearchAll): List<BaseItem<*>> {
        itemRecords.clear()
        // Created on each build with this fragment and the current adapter. Only the post section
        // uses it, as the action listener of every post controller.
        val itemProvider = DynamicControllerShareProviderImp(this, getAdapter())
        val items = mutableListOf<BaseItem<*>>()

        addWebSearchSection(data, items)
        addTopicSection(data, items)
        addVideoSection(data, items)
        addImageSection(data, items)
        addCollectionSection(data, items)
        addDynamicSection(data, items, itemProvider)
        addUserSection(data, items)

        // No divider after the last section
        if (items.isNotEmpty() && items.last() is PlaceholderItemController) {
            // Only items is trimmed here. itemRecords keeps the removed divider's record, so the
            // SpaceItem added next sits at that index and takes its span of 4 and its largeSpace
            // top offset.
            items.removeAt(items.size - 1)
        }
        // When no divider was removed, for example because the user section closed the list, no
        // record exists at the SpaceItem's index. The span lookup then falls back to 4 and the
        // decoration leaves its offsets at zero.
        if (items.isNotEmpty()) {
            items.add(SpaceItem())
        }
        return items
    }

    private fun addWebSearchSection(data: SearchApi.SearchAll, items: MutableList<BaseItem<*>>) {
        // The web search row is added on every build. Its record is full width with every inset at
        // 0.
        recordBuilder.addFullWidthRecordAt(0, 0, 0)
        items.add(WebSearchAdapter(data.web_search) { arguments?.getString("keyword") ?: "" })
    }

    private fun addTopicSection(data: SearchApi.SearchAll, items: MutableList<BaseItem<*>>) {
        // topics is read as a JSON array of objects. A null array skips the section entirely, and
        // an empty one adds nothing.
        val topics = data.topics ?: return
        // The header and its record are added only for a non-empty array. Tapping the header
        // selects parent tab 4.
        if (topics.size() != 0) {
            items.add(SectionHeaderItemController("话题") {
                selectParentTab(4)
            })
            recordBuilder.addFullWidthRecord()
        }

        // The record is added inside map so it is created in step with each topic item: full
        // width, zero side insets, largeSpace top.
        items.addAll(topics.map {
            recordBuilder.addFullWidthRecordAt(0, 0)
            TopicItemController(it.asJsonObject)
        })

        // items already holds the web search row at this point, so the topic count alone decides
        // whether a closing divider is added.
        if (items.isNotEmpty() && topics.size() != 0) {
            recordBuilder.addFullWidthRecordAt(0, 0)
            items.add(PlaceholderItemController())
        }
    }

    private fun addVideoSection(data: SearchApi.SearchAll, items: MutableList<BaseItem<*>>) {
        val videos = data.content_videos
        if (!videos.isNullOrEmpty()) {
            recordBuilder.addFullWidthRecord()
            items.add(SectionHeaderItemController("视频") {
                selectParentTab(1)
            })
            items.addAll(videos.mapIndexed { index, data ->
                val isFirstRow = index / 4 == 0
                val isFirstColumn = (index == 0) || (index == 4)
                val isLastColumn = (index == 3) || (index == 7)
                recordBuilder.addQuarterWidthRecords(isFirstRow, isFirstColumn, isLastColumn)
                // Each time a card binds, onBound sends a show_content_v1 page event carrying the
                // bound item's track_info.
                val controller = ContentCardItem(data, 4, onBound = { content, position ->
                    GrowingIoHelper.trackPage("show_content_v1", this, position?.track_info, mapOf("content_show_type" to "0"))
                })
                // Wraps the binder ContentCardItem already set up, which must be non-null. The
                // wrapper adds sizing and a click that opens picture detail at this index within
                // the full video list.
                controller.extraBinder = ContentItemBinder(controller.extraBinder, index, videos)
                controller
            })
            if (items.isNotEmpty() && !videos.isNullOrEmpty()) {
                recordBuilder.addFullWidthRecordAt(0, 0)
                items.add(PlaceholderItemController())
            }
        }
    }

    /**
     * Uses the same four-column layout, tracking and click wrapping as the video section, with
     * header tab 2.
     */
    private fun addImageSection(data: SearchApi.SearchAll, items: MutableList<BaseItem<*>>) {
        val images = data.content_images
        if (!images.isNullOrEmpty()) {
            recordBuilder.addFullWidthRecord()
            items.add(SectionHeaderItemController("图片") { selectParentTab(2) })
            items.addAll(images.mapIndexed { index, data ->
                val isFirstRow = index / 4 == 0
                val isFirstColumn = (index == 0) || (index == 4)
                val isLastColumn = (index == 3) || (index == 7)
                recordBuilder.addQuarterWidthRecords(isFirstRow, isFirstColumn, isLastColumn)
                val controller = ContentCardItem(data, 4, onBound = { content, position ->
                    GrowingIoHelper.trackPage("show_content_v1", this, position?.track_info, mapOf("content_show_type" to "0"))
                })
                controller.extraBinder = ContentItemBinder(controller.extraBinder, index, images)
                controller
            })
            if (items.isNotEmpty() && !images.isNullOrEmpty()) {
                recordBuilder.addFullWidthRecordAt(0, 0)
                items.add(PlaceholderItemController())
            }
        }
    }

    /**
     * Cards alternate between half-width columns: index % 2 gives column 0 for even indices and 1
     * for odd ones. For example, index 3 gets smallSpace on its left and largeSpace on its right.
     */
    private fun addCollectionSection(data: SearchApi.SearchAll, items: MutableList<BaseItem<*>>) {
        val collections = data.collections
        if (!collections.isNullOrEmpty()) {
            recordBuilder.addFullWidthRecord()
            items.add(SectionHeaderItemController("收藏夹") { selectParentTab(6) })
            // One binder instance is shared by every collection card.
            val binder = FavoriteItemBinder()
            items.addAll(collections.mapIndexed { index, data ->
                recordBuilder.addHalfWidthRecord(index % 2)
                FavoritesItemController(data, binder)
            })
            if (items.isNotEmpty() && !collections.isNullOrEmpty()) {
                recordBuilder.addFullWidthRecordAt(0, 0)
                items.add(PlaceholderItemController())
            }
        }
    }

    /**
     * Each post becomes one controller chosen by post_type: 2 uses PkItemController, 4 uses
     * DynamicScoreItemController, and any other value uses DynamicGraphicController. imp handles
     * their actions.
     */
    private fun addDynamicSection(data: SearchApi.SearchAll, items: MutableList<BaseItem<*>>, imp: DynamicControllerShareProviderImp) {
        val dyn = data.posts
        if (!dyn.isNullOrEmpty()) {
            recordBuilder.addFullWidthRecord()
            items.add(SectionHeaderItemController("动态") { selectParentTab(3) })
            val pkBinder = ImagePostInitializer
            val iBinder = DynamicPostInitializer
            val callback = DynamicPostCallback()

            val dynamicEntities = dyn.map { data ->
                if (data.post_type == 2) {
                    PkItemController(data, pkBinder, listener = imp)
                } else if (data.post_type == 4) {
                    DynamicScoreItemController(data, iBinder, actionListener = imp)
                } else {
                    DynamicGraphicController(data, itemListener = callback, actionListener = imp)
                }
            }
            // Every post gets a zero-inset, zero-top full-width record and is followed by its own
            // divider. Three posts therefore add six items and six records, and buildItems may
            // remove the last divider.
            dynamicEntities.forEachIndexed { index, data ->
                recordBuilder.addFullWidthRecordAt(0, 0, 0)
                items.add(data)
                recordBuilder.addFullWidthRecordAt(0, 0)
                items.add(PlaceholderItemController())
            }
        }
    }

    /**
     * Users close the list with no trailing divider. Each user row takes the standard full-width
     * record: largeSpace top, edgeSpace on both sides.
     */
    private fun addUserSection(data: SearchApi.SearchAll, items: MutableList<BaseItem<*>>) {
        val users = data.users
        if (!users.isNullOrEmpty()) {
            recordBuilder.addFullWidthRecord()
            items.add(SectionHeaderItemController("用户") { selectParentTab(5) })
            items.addAll(users.map {
                recordBuilder.addFullWidthRecord()
                UserItem(it)
            })
        }
    }

    /**
     * Header taps have an effect only when this fragment sits inside a SearchFragment; any other
     * parent ignores them.
     */
    private fun selectParentTab(position: Int) {
        val parent = parentFragment
        if (parent is SearchFragment) {
            parent.selectTab(position)
        }
    }

    /**
     * Decorates another content card binder: it lets the wrapped binder run first, then fixes the
     * picture height and replaces the item's click.
     */
    class ContentItemBinder(delegate: ItemBinder<ContentCardItem.FeedHolder, Lists?>?,
                            private val position: Int,
                            private val list: List<Lists>) : ItemBinder<ContentCardItem.FeedHolder, Lists?> {

        /**
         * The !! makes construction throw NullPointerException for a null wrapped binder, so the
         * field is never null after that.
         */
        private val delegate: ItemBinder<ContentCardItem.FeedHolder, Lists?>? = delegate!!

        override fun bind(holder: ContentCardItem.FeedHolder, value: Lists?) {
            delegate?.bind(holder, value)
            // Runs after the delegate, so this size overrides whatever the delegate set on the
            // picture.
            holder.binding.itemPictureIv.setSize(-1f, UIUtils.getDimensionPixelSize(R.dimen.dp_107).toFloat())
            // Replaces any click listener the delegate set.
            holder.itemView.setOnClickListener {
                val data = Bundle()
                data.putInt("position", position)
                data.putString("src", "search")
                data.putString("from_page_name", "search_result")
                // Passes the whole list plus the tapped card's index. That index is fixed at
                // construction, not read from the holder's adapter position.
                PictureDetailActivity.launch(data, list)
            }
        }
    }

    // Records span and spacing for each adapter position, in the order the items are added
    class LayoutRecordBuilder(private val itemRecordStore: MutableList<ItemRecord>) {
        /**
         * Pixel sizes are read once, when the builder is created during fragment construction.
         */
        private val edgeSpace = UIUtils.getDimensionPixelSize(R.dimen.dp_16)
        private val largeSpace = UIUtils.getDimensionPixelSize(R.dimen.dp_20)
        private val smallSpace = UIUtils.getDimensionPixelSize(R.dimen.dp_8)

        fun addFullWidthRecord() {
            // Standard full-width record: span 4, largeSpace top, edgeSpace on both sides, no
            // bottom.
            itemRecordStore += ItemRecord(4, largeSpace, edgeSpace, 0, edgeSpace, itemRecordStore.size)
        }

        /**
         * Full width with side insets chosen by the caller. top defaults to largeSpace, and the
         * web search and post rows pass 0.
         */
        fun addFullWidthRecordAt(left: Int, right: Int, top: Int = largeSpace) {
            itemRecordStore += ItemRecord(4, top, left, 0, right, itemRecordStore.size)
        }

        /**
         * Column 0 gets largeSpace on the outer edge and smallSpace on the inner one. Any other
         * value is treated as the right column.
         */
        fun addHalfWidthRecord(column: Int) {
            if (column == 0) {
                itemRecordStore += ItemRecord(2, largeSpace, largeSpace, 0, smallSpace, itemRecordStore.size)
            } else {
                itemRecordStore += ItemRecord(2, largeSpace, smallSpace, 0, largeSpace, itemRecordStore.size)
            }
        }

        /**
         * Adds exactly one record per call unless isFirstColumn and isLastColumn are both true,
         * which the callers never pass. Outer edges get edgeSpace, and each neighbour gets
         * smallSpace/2 on the inner side, so two adjacent cards sum to smallSpace. The first row's
         * top is largeSpace instead of smallSpace.
         */
        fun addQuarterWidthRecords(isFirstRow: Boolean, isFirstColumn: Boolean, isLastColumn: Boolean) {
            val isColumnCenter = !isFirstColumn && !isLastColumn
            if (isFirstRow) {
                if (isFirstColumn) {
                    itemRecordStore += ItemRecord(1, largeSpace, edgeSpace, 0, smallSpace / 2, itemRecordStore.size)
                }
                if (isColumnCenter) {
                    itemRecordStore += ItemRecord(1, largeSpace, smallSpace / 2, 0, smallSpace / 2, itemRecordStore.size)
                }
                if (isLastColumn) {
                    itemRecordStore += ItemRecord(1, largeSpace, smallSpace / 2, 0, edgeSpace, itemRecordStore.size)
                }
            } else {
                if (isFirstColumn) {
                    itemRecordStore += ItemRecord(1, smallSpace, edgeSpace, 0, smallSpace / 2, itemRecordStore.size)
                }
                if (isColumnCenter) {
                    itemRecordStore += ItemRecord(1, smallSpace, smallSpace / 2, 0, smallSpace / 2, itemRecordStore.size)
                }
                if (isLastColumn) {
                    itemRecordStore += ItemRecord(1, smallSpace, smallSpace / 2, 0, edgeSpace, itemRecordStore.size)
                }
            }
        }
    }

    /**
     * Gives each adapter position its record's span out of 4. Positions without a record fill the
     * whole row.
     */
    class ItemSpanSizeLookup(private val itemRecords: List<ItemRecord>) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (position < itemRecords.size) itemRecords[position].span else 4
        }
    }

    /**
     * A 4-span grid, whatever its name suggests; span sizes come from ItemSpanSizeLookup.
     */
    class CustomFocusLinearLayoutManager(context: Context?) : GridLayoutManager(context, 4) {
        /**
         * Returning the focused view stops the default focus search, so focus search never moves
         * focus to another child.
         */
        override fun onInterceptFocusSearch(focused: View, direction: Int): View {
            return focused
        }
    }

    class ItemSpacingDecoration(private val itemRecords: List<ItemRecord>) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // getChildAdapterPosition returns -1 for a view with no current adapter position. Such
            // views, like positions past the records, keep the zero offsets set by super.
            val position = parent.getChildAdapterPosition(view)
            if (position >= 0 && position < itemRecords.size) {
                outRect.top = itemRecords[position].topSpace
                outRect.left = itemRecords[position].leftSpace
                outRect.bottom = itemRecords[position].bottomSpace
                outRect.right = itemRecords[position].rightSpace
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
