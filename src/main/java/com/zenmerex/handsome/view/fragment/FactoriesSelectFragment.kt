/*
 * Shows the user's favorites as a one-column list for one piece of content, and lets a tap on a
 * row's collect button put the content in that favorite, take it out, or move it there.
 * getDataStore loads one FavoritesItemController per favorite, then a trailing
 * SpacingItemController. loadData registers the click handlers for both row kinds. contentId and
 * sourceId must be set before loading, because the loader and handlers read them when they run.
 * After a successful change, the handlers reload through refresh(), update the application's
 * removedContentMap for add and delete, and send a tracking event when lists is set.
 */
package com.zenmerex.handsome.view.fragment

import android.graphics.Rect
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ActivityUtils
import app.navigation.buildTabConfig
import app.image2.AppUiUtils
import app.network.Http
import app.analytics.GrowingIoHelper
import app.chat.switchmap.FavoritesItemController
import app.chat.switchmap.SpacingItemController
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.util.ResourceUtils
import com.example.collection.CollectionApi
import com.example.collection.view.fragment.dialog.CreateFavoritesDialog
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.router.content.Lists
import com.yalantis.ucrop.R
import kotlinx.coroutines.launch
import org.json.JSONObject

class FactoriesSelectFragment : BaseTabOptionListFragment() {

    var sourceId: String = ""
    /**
     * Id of the content being collected. The list request and every add, delete and move use it,
     * so it must be set before the first load.
     */
    var contentId: String = ""
    /**
     * Only carries tracking info. When it is null, the handlers still change the favorite but send
     * no tracking event.
     */
    var lists: Lists? = null

    /**
     * Puts spacing pixels above every row except adapter position 0. With spacing 25 and three
     * rows, the gaps above the rows are 0, 25 and 25.
     */
    class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // A view not yet bound to a position gives RecyclerView.NO_POSITION (-1), which is not
            // 0, so it also gets the spacing.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = spacing
            }
        }
    }

    /**
     * Builds the tab config with no loading indicator, one column, the loader below, and a
     * callback that sets up the RecyclerView.
     */
    override fun getDataStore() = buildTabConfig {
        loadingState.value = false
        columnCount = 1
        ActivityUtils.loadRepository(this) {
            arrayListOf<BaseItem<*>>().apply {
                val service = Http.instance.createService(CollectionApi::class.java)
                // The `!!` throws if the response has no data, so the load fails rather than
                // showing an empty list.
                val data =
                    service.userFavorites(
                        contentId = contentId
                    ).data!!
                // Rows keep the server's order, and each row gets a new FavoriteBinder that wires
                // its clicks and tip views.
                val items = data.lists.map {
                    FavoritesItemController(it, FavoriteBinder())
                }
                addAll(items)
                // Appended last, this row is the one whose click opens the create-favorite dialog
                // registered in loadData.
                this.add(SpacingItemController())
            }
        }
        // Receives the list's RecyclerView and gives it the dp_25 row spacing and a vertical
        // LinearLayoutManager.
        scrollCallback = {
            it.addItemDecoration(
                ItemSpacingDecoration(
                    ResourceUtils.getDimensionPixelSize(
                        R.dimen.dp_25
                    )
                )
            )
            it.setLayoutManager(LinearLayoutManager(it.context))
        }
    }


    /**
     * Runs the base load first, then tracks the page and registers one binder per row kind, so
     * clicks on spacing rows and on favorite rows reach the handlers below.
     */
    override fun loadData() {
        super.loadData()
        GrowingIoHelper.trackPage(this, "content_slide_panel")
        getAdapter().register(object : CementBinder<SpacingItemController.SpacingViewHolder>(
            SpacingItemController.SpacingViewHolder::class.java
        ) {
            override fun onBind(viewHolder: SpacingItemController.SpacingViewHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(
                view: View,
                viewHolder: SpacingItemController.SpacingViewHolder,
                i: Int,
                rawModel: BaseItem<*>
            ) {
                // Opens the create-favorite dialog on the parent fragment manager, tagged with its
                // class name, and shows a success toast each time its resultLiveData emits while
                // this fragment's lifecycle is active.
                CreateFavoritesDialog().apply {
                    show(
                        this@FactoriesSelectFragment.parentFragmentManager,
                        CreateFavoritesDialog::class.java.simpleName
                    )
                    resultLiveData.observe(this@FactoriesSelectFragment, Observer<JSONObject?> {
                        AppUiUtils.showSafely(
                            Toast.makeText(
                                this@FactoriesSelectFragment.activity,
                                "新建收藏夹成功",
                                Toast.LENGTH_SHORT
                            )
                        )
                    })
                }
            }
        })
        getAdapter().register(object : CementBinder<FavoritesItemController.FavoritesViewHolder>(
            FavoritesItemController.FavoritesViewHolder::class.java
        ) {
            override fun onBind(viewHolder: FavoritesItemController.FavoritesViewHolder): View {
                return viewHolder.collectionBtn
            }

            override fun onClick(
                view: View,
                viewHolder: FavoritesItemController.FavoritesViewHolder,
                i: Int,
                rawModel: BaseItem<*>
            ) {
                // Throws if the row's model is not a FavoritesItemController or has no favorite.
                val favorite = (rawModel as FavoritesItemController).favorite!!
                // A tap toggles the content: a favorite that already holds it removes it, and any
                // other favorite receives it.
                if (favorite.is_content_exist) {
                    ActivityUtils.getViewModelScope(viewModel).launch {
                        val service = Http.instance.createService(CollectionApi::class.java)
                        // deleteContent gets only contentId, not this favorite's id. An ec of 0
                        // counts as success; any other value leaves the list and the map
                        // unchanged.
                        service.deleteContent(contentId = contentId).also {
                            if (it.ec == 0) {
                                // false marks the content as no longer collected.
                                HandSomeApplication.getInstance().removedContentMap.value?.put(contentId,false)
                                // Assigns the mutated map back so the holder's setter runs with
                                // the change; put alone only changes the map in place.
                                HandSomeApplication.getInstance().removedContentMap.value = HandSomeApplication.getInstance().removedContentMap.value
                                refresh()
                                lists?.apply {
                                    // Action type 1 is sent for delete and move, and 0 for add.
                                    // Every event reports success, since it only runs when ec is
                                    // 0.
                                    GrowingIoHelper.trackPage(
                                        "collect_content_v1",
                                        this@FactoriesSelectFragment,
                                        lists?.track_info,
                                        mapOf("collect_action_type" to "1", "collect_is_success" to "1")
                                    )
                                }
                            }
                        }
                    }
                } else {
                    ActivityUtils.getViewModelScope(viewModel).launch {
                        // The content already sits in another favorite: move it instead of adding it
                        val isAdd =
                            getAdapter().models.filterIsInstance<FavoritesItemController>()
                                .any { it.favorite!!.is_content_exist }
                        val service = Http.instance.createService(CollectionApi::class.java)
                        // isAdd is true when any listed favorite holds the content. If it is
                        // false, the content is added here; if true, it is moved. For example,
                        // tapping B while A holds the content sends moveContent(B's id,
                        // "[contentId]", sourceId).
                        if (isAdd.not()) {
                            service.addContent(favorite.id, contentId, sourceId).also {
                                if (it.ec == 0) {
                                    // true marks the content as collected for anything reading
                                    // removedContentMap.
                                    HandSomeApplication.getInstance().removedContentMap.value?.put(contentId,true)
                                    HandSomeApplication.getInstance().removedContentMap.value = HandSomeApplication.getInstance().removedContentMap.value
                                    refresh()
                                    lists?.apply {
                                        GrowingIoHelper.trackPage(
                                            "collect_content_v1",
                                            this@FactoriesSelectFragment,
                                            lists?.track_info,
                                            mapOf("collect_action_type" to "0", "collect_is_success" to "1")
                                        )
                                    }
                                }
                            }
                        } else {
                            // The content id is sent as a bracketed list, so contentId 42 goes as
                            // "[42]". removedContentMap is left as it is, since the content stays
                            // collected.
                            service.moveContent(favorite.id, "[$contentId]", sourceId).also {
                                if (it.ec == 0) {
                                    refresh()
                                    lists?.apply {
                                        GrowingIoHelper.trackPage(
                                            "collect_content_v1",
                                            this@FactoriesSelectFragment,
                                            lists?.track_info,
                                            mapOf("collect_action_type" to "1", "collect_is_success" to "1")
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }



    /** The favorite the content now sits in ("-1": none); add and move send it as the source. */
    fun setSelectedId(id: String) {
        sourceId = id
    }

    /**
     * Only calls the base teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
