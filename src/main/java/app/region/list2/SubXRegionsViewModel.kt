/*
 * Turns a list of SubX beans into a fixed, single-page list of SubRegionAdapter rows for the
 * shared paging list screen. The caller assigns subs, and pagingState then wraps a snapshot of
 * that list in a SubXDataSource.
 */
package app.region.list2

import com.zenmerex.regions.bean.SubX
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.region.list.SubRegionAdapter

class SubXRegionsViewModel : PagingListViewModel() {

    var subs: List<SubX> = ArrayList()

    /**
     * Builds a fresh ListState on every read and captures whatever subs holds at that moment, with
     * enabled set to false.
     */
    override val pagingState: ListState get() {
        val state = ListState()
        state.pagingSource = SubXDataSource(this, subs)
        state.enabled = false
        return state
    }

    class SubXDataSource(mRegionsViewModel: SubXRegionsViewModel, private val subs: List<SubX>?) : PagedListSource {
        private val items = mutableListOf<BaseItem<*>>()

        override suspend fun fetchData(type: PagedListSource.LoadType): List<BaseItem<*>> {
            // The same items instance is cleared and refilled on each fetch and then returned, and
            // a null subs yields an empty list.
            items.clear()
            subs?.forEach {
                items.add(SubRegionAdapter(it))
            }
            return items
        }

    }
}
