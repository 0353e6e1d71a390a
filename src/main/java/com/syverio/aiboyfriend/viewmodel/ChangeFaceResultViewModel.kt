/*
 * On a fresh load, polls the face-change job once a second until it reaches state 4 or 8, then
 * lists the made picture (only when the state is 4) followed by the source photo, each as a
 * PictureItem. jobId and mChangeFaceMedia are read when the load runs, so they must be set before
 * it starts.
 */
package com.syverio.aiboyfriend.viewmodel

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.recycler.BaseItem
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.item.PictureItem
import kotlinx.coroutines.delay

/**
 * The result page of a face change: the picture its job made (waited for while the job runs:
 * state 4 done, 8 failed), then the photo it was made from.
 */
class ChangeFaceResultViewModel : PagingListViewModel() {
    var jobId: String? = null
    var mChangeFaceMedia: AiBoyFriendApi.ChangeFaceMedia? = null

    private val state = ListState().apply {
        enabled = false
        pagingSource = object : PagedListSource {
            override suspend fun fetchData(param: PagedListSource.LoadType): List<BaseItem<*>> {
                if (param != PagedListSource.LoadType.FRESH) return emptyList()
                val id = jobId
                var job = id?.let { createService(AiBoyFriendApi::class.java).beautyJobInfo(it).data?.job }
                // A null id, or a reply without a job, ends the wait at once; the list then holds
                // only the source photo, if there is one.
                while (id != null && job != null && job.state != 4 && job.state != 8) {
                    delay(1000)
                    job = createService(AiBoyFriendApi::class.java).beautyJobInfo(id).data?.job
                }
                // For example, a job in state 8 that still has an image url gives null here, so
                // only the source photo is shown.
                val made = job?.image?.url?.takeIf { job.state == 4 }
                return listOfNotNull(made, mChangeFaceMedia?.url).map { PictureItem(it) }
            }
        }
        scrollCallback = { recyclerView: RecyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            Unit
        }
    }

    override val pagingState: ListState get() = state
}
