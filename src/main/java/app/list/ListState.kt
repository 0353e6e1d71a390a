/*
 * Mutable per-list settings: layout, empty config, paging source, scroll callback, and a loading
 * LiveData shared with paged services.
 */
package app.list

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.network.Http
import app.recycler.BaseItem

open class ListState {
    var config: EmptyInfo = EmptyInfo()
    var columnCount: Int = 1
    var duration: Long = 0
    var currentItem: BaseItem<*>? = null
    var enabled: Boolean = true
    var pagingSource: PagedListSource? = null
    var scrollCallback: ((RecyclerView) -> Any)? = null

    val loadingState = MutableLiveData(false)
    /**
     * Declared after loadingState so it gets the initialized LiveData; createService hands it to
     * each service it builds.
     */
    val loadingListener = Http.PagingState(loadingState)

    open fun <T : Any> createService(service: Class<T>): T =
        Http.instance.createPagedService(service, loadingListener)
}
