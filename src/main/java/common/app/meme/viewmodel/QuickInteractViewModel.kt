/*
 * Supplies a paging list with the interaction items of one category. The source reads the
 * companion service's current interaction data and wraps the category at index into OptionModel
 * cells. Call setIndex before a load, since fetchData reads index when it runs.
 */
package common.app.meme.viewmodel

import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.recycler.BaseItem
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import common.app.meme.list.models.OptionModel

/**
 * The quick interactions of one category (its index in the companion's interaction data), four
 * to a row, all on one page.
 */
class QuickInteractViewModel : PagingListViewModel() {

    private var index = 0

    override val pagingState: ListState = ListState().apply {
        columnCount = 4
        enabled = false
        pagingSource = object : PagedListSource {
            override suspend fun fetchData(loadType: PagedListSource.LoadType): List<BaseItem<*>> {
                // Load-more yields nothing, so the first load holds every item.
                if (loadType == PagedListSource.LoadType.MORE) {
                    return emptyList()
                }
                val categories = loadServer(IAiBoyFriend::class.java).fetchInteractionLiveData().value?.categories
                // No data yet, or an index out of range (index 5 with three categories), gives an
                // empty list.
                return categories?.getOrNull(index)?.items.orEmpty().map { OptionModel(it) }
            }
        }
    }

    fun setIndex(index: Int) {
        this.index = index
    }
}
