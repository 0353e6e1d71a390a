package app.list

import app.recycler.BaseItem

/**
 * fetchData receives FRESH or MORE and returns the cell items to show.
 */
interface PagedListSource : DataLoader<List<BaseItem<*>>, PagedListSource.LoadType> {

    enum class LoadType {
        FRESH, // 刷新
        MORE, // 加载更多
    }
}
