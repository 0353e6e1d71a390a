/*
 * Paging list ViewModel that drives the inherited result LiveData from a PagedListSource: refresh
 * replaces the data, loadMore appends to it, and both publish DOING, then SUCCESS, while failures
 * in either coroutine become FAIL through a shared exception handler. Nothing happens while
 * pagingSource is null.
 */
package app.list

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.recycler.BaseItem
import com.zenmerex.router.GlobalResult
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

open class BaseListViewModel : BaseResultViewModel<List<BaseItem<*>>>() {
  var pagingSource: PagedListSource? = null

  // 存储状态
  val loadingState = MutableLiveData(false)

  open fun refresh() {
    pagingSource?.let {
      // Any exception from fetchData goes to errorHandler, which marks the result FAIL.
      viewModelScope.launch(errorHandler) {
        result.value?.state = GlobalResult.State.DOING
        // Reassigning the same object makes LiveData notify observers of the in-place state
        // change.
        result.value = result.value
        val refresh = it.fetchData(PagedListSource.LoadType.FRESH)
        result.value?.data = refresh
        result.value?.state = GlobalResult.State.SUCCESS
        result.value = result.value
        // Only refresh clears loadingState; loadMore leaves it untouched.
        loadingState.value = false
      }
    }
  }

  open fun loadMore() {
    pagingSource?.let {
      viewModelScope.launch(errorHandler) {
        result.value?.state = GlobalResult.State.DOING
        result.value = result.value
        val loadMore = it.fetchData(PagedListSource.LoadType.MORE)
        (result.value?.data as MutableList<BaseItem<*>>?)?.addAll(loadMore)
        result.value?.state = GlobalResult.State.SUCCESS
        result.value = result.value
      }
    }
  }
  private val errorHandler = ErrorHandler(this)

  private class ErrorHandler(val viewModel: BaseListViewModel) :
      AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
      // Runs for uncaught exceptions in either launch and leaves data unchanged.
      Log.e("BaseListViewModel...error", exception.toString())
      viewModel.result.value?.state = GlobalResult.State.FAIL
      viewModel.result.value = viewModel.result.value
    }
  }
}
