/*
 * Holds shared UI state for the topic screen as observable values. These are the page count, a
 * two-value mode, the current position, flags for loading and visibility, and an anchor view.
 */
package app.content.label

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TopicViewState : ViewModel() {

    val pageCount = MutableLiveData(0)

    val mode = MutableLiveData(0)

    val position = MutableLiveData(0)

    val loading = MutableLiveData(false)

    val visible = MutableLiveData(true)

    val anchorView = MutableLiveData<View?>(null)

    /**
     * Mode 0 becomes 1 and anything else becomes 0, null included, so 2 goes to 0. It uses
     * `setValue` and so must run on the main thread.
     */
    fun toggleMode() {
        if (mode.value == 0) {
            mode.value = 1
        } else {
            mode.value = 0
        }
    }

}
