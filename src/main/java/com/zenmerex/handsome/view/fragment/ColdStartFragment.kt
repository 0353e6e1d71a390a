/*
 * Shows a single-column list of interest tags loaded from HomeApi. Each tag section becomes a
 * title row followed by rows that alternate between three and two tags. Clicks are sorted into
 * three id sets by the section's type. Once both the appearance and region sets hold ids,
 * tagClickListener requests star tags, swaps them into the last section, rebuilds the list and
 * restores the scroll position; otherwise it empties that last section. changeListener is invoked
 * after every click so the host can read the sets.
 */
package com.zenmerex.handsome.view.fragment

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.switchmap.TagListItem
import app.chat.switchmap.TagListItem2
import app.chat.switchmap.TextModelItem
import app.navigation.viewModelScope
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.network.Http
import app.recycler.BaseItem
import app.sections.decor.LastItemSpacingDecoration
import app.util.ResourceUtils
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.HomeApi
import kotlinx.coroutines.launch

class ColdStartFragment : BaseTabOptionListFragment() {
    /**
     * Ids picked in "appearance" sections; together with regionTagIds, both must be non-empty
     * before star tags are requested.
     */
    val appearanceTagIds: HashSet<String> = HashSet()
    val regionTagIds: HashSet<String> = HashSet()
    /**
     * Ids from any section whose type is neither appearance nor region, including the star tags in
     * the last section.
     */
    val otherTagIds: HashSet<String> = HashSet()
    /**
     * The latest server result; the click listener rewrites the tags of its last section in place
     * and rebuilds all rows from it.
     */
    var coldStartResult: HomeApi.ColdStartResult? = null
    var changeListener: ((ColdStartFragment) -> Unit)? = null

    override fun getDataStore(): ListState {
            val listState = ListState()
            listState.columnCount = 1
            listState.pagingSource = SimpleRepository()
            listState.enabled = false
            listState.loadingState.value = false
            // Installs the focus-keeping layout manager and adds extra spacing after the last
            // item.
            listState.scrollCallback = { view ->
                view.layoutManager = CustomFocusLinearLayoutManager(activity)
                view.addItemDecoration(
                    LastItemSpacingDecoration(
                        resources.getDimensionPixelSize(R.dimen.dp_60)
                    )
                )
            }
            val description =
                ResourceUtils.getString(com.zenmerex.ext.R.string.meteor_empty_home_page);

            val emptyInfo = EmptyInfo(
                R.mipmap.meteor_err_icon,
                description
            )
            listState.config = emptyInfo
            return listState
        }

    inner class SimpleRepository : PagedListSource {
        override suspend fun fetchData(loadType: PagedListSource.LoadType): MutableList<BaseItem<*>> {
            // The result is kept so later clicks can rebuild from it; null data gives an empty
            // list.
            coldStartResult = Http.createService(HomeApi::class.java)
                .interestTags().data
            return coldStartResult?.run { buildItems(tags) } ?: mutableListOf()
        }
    }

    class CustomFocusLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
        /**
         * Returning the focused view keeps focus where it is, so a focus search does not move to
         * another view.
         */
        override fun onInterceptFocusSearch(focused: View, direction: Int): View {
            return focused
        }
    }

    private fun buildItems(list: List<HomeApi.Tag>): MutableList<BaseItem<*>> {
        return mutableListOf<BaseItem<*>>().also {
            addTagSections(list, it)
        }
    }

    private fun addTagSections(list: List<HomeApi.Tag>, items: MutableList<BaseItem<*>>) {
        for (tag in list) {
            // A section with no tags gets no title row, and addTagRows adds nothing for it because
            // its first slice is empty.
            if (tag.tags.isNotEmpty()) {
                items.add(TextModelItem(tag.title))
            }
            addTagRows(tag, tag.tags, items)
        }
    }

    private fun addTagRows(
        tag: HomeApi.Tag,
        list: List<HomeApi.TagX>,
        items: MutableList<BaseItem<*>>
    ) {
        // Row sizes alternate between 3 and 2. With 7 tags: [0,3) goes to TagListItem2, [3,5) to
        // TagListItem, and [5,7) (8 capped to 7) to TagListItem2. The next slice [7,7) is empty
        // and ends the loop.
        var oddEvenSplit = 3
        var startIdx = 0
        while (true) {
            val pageSize = oddEvenSplit
            // Capping both bounds at the size keeps subList valid once startIdx passes the end, so
            // an empty slice stops the loop.
            val from = startIdx.coerceAtMost(list.size)
            val to = (pageSize + startIdx).coerceAtMost(list.size)
            val subList = list.subList(from, to)
            if (subList.isEmpty()) {
                break
            }
            for (i in subList) {
                //重用回来的item会自动勾选，去重重新设置一遍业务逻辑的勾选
                i.isSelect = otherTagIds.contains(i.user_tag_id) ||
                        appearanceTagIds.contains(i.user_tag_id) || regionTagIds.contains(i.user_tag_id)
            }
            if (oddEvenSplit == 3) {
                // Each row gets fresh TagX objects carrying the isSelect just computed, so rows do
                // not share instances with coldStartResult.
                val data = subList.copyTags()
                val item = TagListItem2(tag, data)
                item.onSelectListener = tagClickListener
                oddEvenSplit = 2
                items.add(item)
            } else if (oddEvenSplit == 2) {
                val data = subList.copyTags()
                val item = TagListItem(tag, data)
                item.onTagSelected = tagClickListener
                oddEvenSplit = 3
                items.add(item)
            }
            startIdx += pageSize
        }
    }

    private fun List<HomeApi.TagX>.copyTags(): MutableList<HomeApi.TagX> {
        return mutableListOf<HomeApi.TagX>().also {
            for (tag in this) {
                it.add(
                    HomeApi.TagX(
                        tag.icon, tag.label,
                        tag.user_tag_id, tag.isSelect
                    )
                )
            }
        }
    }

    /**
     * The set is chosen by the section type string. A null tagType, or any other type such as
     * "star", falls through to otherTagIds.
     */
    var tagClickListener: (HomeApi.Tag?, HomeApi.TagX, Boolean) -> Unit = { tagType: HomeApi.Tag?, tag: HomeApi.TagX, selected: Boolean ->
        if (tagType?.type == "appearance") {
            if (selected) {
                appearanceTagIds.add(tag.user_tag_id)
            } else {
                appearanceTagIds.remove(tag.user_tag_id)
            }
        } else if (tagType?.type == "region") {
            if (selected) {
                regionTagIds.add(tag.user_tag_id)
            } else {
                regionTagIds.remove(tag.user_tag_id)
            }
        } else {
            if (selected) {
                otherTagIds.add(tag.user_tag_id)
            } else {
                otherTagIds.remove(tag.user_tag_id)
            }
        }
        if (regionTagIds.isNotEmpty() && appearanceTagIds.isNotEmpty() && tagType != null) {
            // The first visible position and its offset are taken before the request so the list
            // can be restored to them after the items are replaced.
            val layoutManager = getRecyclerView().layoutManager as? LinearLayoutManager
            val firstPos = layoutManager?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
            val firstTop = layoutManager?.findViewByPosition(firstPos)
                ?.let { v -> v.top - getRecyclerView().paddingTop } ?: 0
            firstPos.let {
                // The ids are sent joined by commas. The item rebuild runs when the request
                // returns, so clicks made in the meantime are already reflected in the sets.
                viewModel.viewModelScope.launch {
                    val starResult = Http.createService(
                        HomeApi::class.java
                    ).let {
                        it.interestStarTags(
                            appearanceTagIds.joinToString(","),
                            regionTagIds.joinToString(",")
                        ).data
                    }
                    starResult?.run {
                        coldStartResult?.run {
                            //去重已选中的tag id
                            if (tagType?.type != "star") {
                                this@run.tags.last().tags.map { it.user_tag_id }.let {
                                    otherTagIds.removeAll(it)
                                }
                            }
                            //重置选项
                            this@run.tags.last().tags.clear()
                            // The last section is taken to be the one holding star tags, and its
                            // contents are replaced with star_tags.
                            this@run.tags.last().tags.addAll(star_tags)
                            getAdapter().setItemsInternal(buildItems(this@run.tags), false)
                            // The offset is restored only if a visible row was found before the
                            // request.
                            if (it != RecyclerView.NO_POSITION) {
                                layoutManager?.scrollToPositionWithOffset(it, firstTop)
                            }
                        }
                    }
                }
            }
        } else {
            // This branch runs when either required set is empty or tagType is null. The star
            // section's ids are deselected and its tags cleared, so it shows no title or rows.
            coldStartResult?.run {
                otherTagIds.removeAll(this.tags.last().tags.map { it.user_tag_id })
                this.tags.last().tags.clear()
                getAdapter().setItemsInternal(buildItems(this.tags), true)
            }
        }
        changeListener?.invoke(this)
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
