/*
 * Fetches a content item's labels and blocks chosen labels, each in a coroutine on the view
 * model's scope. Results reach callers only through the two listener properties, so a listener
 * left null at completion means the result is dropped.
 */
package app.content.label

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.navigation.ActivityUtils
import app.network.Http
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.router.BaseModel
import kotlinx.coroutines.launch

class ContentLabelViewModel(application: Application) : AndroidViewModel(application) {
    fun fetchContentLabs(contentId: String) {
        ActivityUtils.getViewModelScope(this@ContentLabelViewModel).launch {
            val service: ContentApi = Http.createService(ContentApi::class.java)
            val result: BaseModel<ContentApi.ContentLabelInfo> = service.fetchContentLabels(contentId)
            // The whole BaseModel is handed over unchanged, so the listener sees failed responses
            // as well as successful ones.
            labelInfoListener?.let { it.invoke(result) }
        }
    }

    var labelInfoListener: ((model: BaseModel<ContentApi.ContentLabelInfo>) -> Unit)? = null

    var blockResultListener: ((model: BaseModel<Any>) -> Unit)? = null

    fun blockLabel(contentId: String, tagIds: String) {
        ActivityUtils.getViewModelScope(this@ContentLabelViewModel).launch {
            val service: ContentApi = Http.createService(ContentApi::class.java)
            // tagIds is passed through as one string, without splitting or checking.
            val result: BaseModel<Any> = service.blockLabels(contentId, tagIds)
            blockResultListener?.let { it.invoke(result) }
        }
    }
}
