/*
 * Base ViewModel exposing one observable GlobalResult<T>, created empty, whose state and data
 * subclasses mutate and republish.
 */
package app.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenmerex.router.GlobalResult

open class BaseResultViewModel<T> : ViewModel() {
  init {
    MutableLiveData(GlobalResult.State.PREPARE)
  }

  val result: MutableLiveData<GlobalResult<T>> = MutableLiveData(GlobalResult())
}
