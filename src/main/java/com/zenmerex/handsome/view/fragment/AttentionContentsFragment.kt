/*
 * Shows content cards in two staggered columns, loaded from HomeApi.followContents with query
 * parameters built from the fragment's arguments. getDataStore sets up the column count, the
 * paging source, the item decorations and the empty-state icon and text. Each bound card reports a
 * show event. A tap opens PictureDetailActivity with every loaded card when the card has no
 * action, and otherwise hands the action to SchemeDispatcher.
 */
package com.zenmerex.handsome.view.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat.switchmap.ContentCardItem
import app.list.EmptyInfo
import app.list.ListState
import app.list.PagedListSource
import app.analytics.GrowingIoHelper as EventTracker
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.sections.decor.LastItemSpacingDecoration
import app.sections.decor.StaggeredSpacingDecoration
import app.util.ResourceUtils
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.router.scheme.SchemeDispatcher

class AttentionContentsFragment :BaseTabOptionListFragment(){
    override fun getDataStore(): ListState =
            ListState().apply {
                // Two columns, matching the span count of 2 given to StaggeredSpacingDecoration
                // below.
                columnCount=2
                pagingSource = SimpleRepository(this)
                // The decorations are added inside this callback with the RecyclerView it
                // receives: dp_5 spacing across the two columns, a dp_10 top offset per item, and
                // dp_53 of extra space after the last item.
                scrollCallback={
                    it.addItemDecoration(StaggeredSpacingDecoration(resources.getDimensionPixelSize(R.dimen.dp_5),2))
                    it.addItemDecoration(ContentItemDecoration())
                    it.addItemDecoration(LastItemSpacingDecoration(resources.getDimensionPixelOffset(R.dimen.dp_53)))
                }
                val s = ResourceUtils.getString(R.string.meteor_empty_home_page)
                config = EmptyInfo(R.mipmap.meteor_err_icon, s)
            }


    /**
     * Uses the ListState it was built with to create the API service.
     */
    inner class SimpleRepository(val config: ListState):PagedListSource{

        override suspend fun fetchData(loadType: PagedListSource.LoadType): List<BaseItem<*>> {
            if(loadType == PagedListSource.LoadType.FRESH)
                // On a fresh load the adapter's existing items are cleared before the request, so
                // the new page replaces the old list instead of being added to it.
                getAdapter().dataList.clear()
            val service = config.createService(HomeApi::class.java)
            return service.run {
                // The fragment's arguments must be set here, and the response's data must be
                // non-null for the mapping below. Each entry becomes a ContentCardItem with source
                // page "image_table", whose onBound sends show_content_v1 with the entry's
                // track_info and content_show_type "0".
                followContents(extrasToMap(arguments!!))
            }.run { data!!.lists.map { ContentCardItem(it, sourcePage = "image_table",onBound = { _, lists -> EventTracker.trackPage("show_content_v1", this@AttentionContentsFragment, lists?.track_info, mapOf("content_show_type" to "0")) }) } }
        }

        private fun extrasToMap(extras: Bundle): MutableMap<String, String> {
            val map = hashMapOf<String, String>()
            // Every value is turned into text with toString. For example, an Int extra 3 becomes
            // "3", and a null value becomes the string "null".
            extras.keySet().forEach { map[it]=extras[it].toString() }
            return map
        }
    }

    override fun loadData() {
        super.loadData()
        getAdapter().register(object: CementBinder<ContentCardItem.FeedHolder>(ContentCardItem.FeedHolder::class.java){
            override fun onBind(holder: ContentCardItem.FeedHolder): View? {
                return holder.itemView
            }

            override fun onClick(view: View, holder: ContentCardItem.FeedHolder, position: Int, rawModel: BaseItem<*>) {
                // The detail list is rebuilt on each tap from every ContentCardItem currently in
                // the adapter, with cards whose item is null left out.
                val contentItemList = getAdapter().dataList.filterIsInstance<ContentCardItem>()
                val list = contentItemList.mapNotNull { it.item }
                if (rawModel is ContentCardItem){
                    // Cards without an action open the picture detail screen at the tapped
                    // position; cards with an action are routed through SchemeDispatcher instead.
                    if (rawModel.item?.action.isNullOrEmpty()){
                    Bundle().apply {
                        putInt("position", position)
                        putString("src", "image_table")
                        putString("from_page_name", EventTracker.getPageName(this@AttentionContentsFragment))
                    }.let {
                        PictureDetailActivity.launch(it,list)
                        //点击内容卡片上报
                        EventTracker.trackPage("click_content_v1",this@AttentionContentsFragment,rawModel.item!!.track_info)
                    }
                   }else{
                        SchemeDispatcher.dispatch(rawModel.item?.action ?: "")
                    }
                }
                }
            })
    }



    inner class ContentItemDecoration:RecyclerView.ItemDecoration(){

        /**
         * Every item gets the same dp_10 top offset, whatever its position.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            val position = parent.getChildAdapterPosition(view)
            with(outRect){
                top=   resources.getDimensionPixelOffset(R.dimen.dp_10)
            }
        }
    }
}
