package app.dynamic.scoreitem

import app.recycler.BaseItem
import com.zenmerex.router.dynamic.Dynamic

/**
 * 分享,删除弹窗
 */
interface DynamicControllerShareProvider {

    /**
     * 打开谁的弹窗
     */
    fun handleDynamic(dynamic: Dynamic?, controller: BaseItem<*>)
}
