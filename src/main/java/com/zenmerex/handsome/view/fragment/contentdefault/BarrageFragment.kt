/*
 * Shows a scrolling barrage overlay for one content item, whose data arrives as JSON under the
 * "lists" argument. onLoad builds the player in a coroutine from the fetched entries, then ties it
 * to LiveData on the activity-scoped ContentDetailViewModel that it shares with the rest of the
 * screen. sendBarrage posts user text and adds it to the player only when the server accepts it.
 * Lifecycle callbacks pause, resume and release the same player.
 */
package com.zenmerex.handsome.view.fragment.contentdefault

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.barrage.Author
import com.zenmerex.adventive.barrage.BarrageEntity
import com.zenmerex.handsome.R
import com.zenmerex.router.loadServer
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.content.Lists
import app.util.ResourceUtils as DimenHelper
import app.util.ResourceUtils as DimensionUtils
import app.util.AppUtils
import app.core.widget.barrage.BarrageConfig
import app.core.widget.barrage.BarragePlayer
import app.core.widget.barrage.BarragePlayerBuilder
import app.core.content.api.barrage.BarrageApi
import app.core.content.viewmodel.ContentDetailViewModel
import kotlinx.android.synthetic.main.fragment_danmaku.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.UUID

class BarrageFragment : BaseTabOptionSimpleFragment() {

    var player: BarragePlayer? = null
    private var playerJob: Job? = null
    var contentDetailViewModel: ContentDetailViewModel? = null
    var barrageRepo = BarrageApi.BarrageRepository()

    /**
     * Identity by default; onLoad may replace it before the coroutine applies it once to the
     * fetched list.
     */
    var barrageFilter: (list: List<BarrageEntity>)-> List<BarrageEntity> = { it }

    override fun onLoad() {
        contentDetailViewModel = ViewModelProvider(activity!!).get(ContentDetailViewModel::class.java)
        val lists = Gson().fromJson(arguments?.getString("lists"), Lists::class.java)
        val width = lists?.width?:0
        val height = lists?.height?:0
        // Portrait media gets top padding; missing arguments give 0 by 0, so no padding.
        if (width < height) {
            view?.apply {
                setPadding(0,
                    DimenHelper.getDimenPx(this@BarrageFragment, com.zenmerex.router.R.dimen.dp_50), 0, 0)
            }
        }
        if (lists?.content_type != 2) { // 不是视频的话，按创建时间分配弹幕开始时间
            // Groups entries by create_time, newest first, and each group shares one start offset
            // in milliseconds. Create times 300, 300 and 100 give 0, 0 and 500 ms. Entities are
            // changed in place.
            barrageFilter = { list ->
                var start = 0f
                val interval = 0.5f
                if (list.isNotEmpty()) {
                    val sortedMap = list.groupBy { datum -> datum.create_time }
                        .toSortedMap(compareByDescending { time -> time })
                    for (value in sortedMap.values) {
                        for (barrageEntity in value) {
                            barrageEntity.start_time = start * 1000
                        }
                        start += interval
                    }
                }
                list
            }
        }
        // Until this job builds the player, the observers below find it null and do nothing.
        playerJob = AppUtils.scopeOf(viewModel).launch {
            val builder = BarragePlayerBuilder()
            val barrageConfig = BarrageConfig()
            barrageConfig.setSpacing(DimensionUtils.getDimension(com.zenmerex.router.R.dimen.dp_20))
            barrageConfig.attachTo(barrage_container)
            builder.setConfig(barrageConfig)
            builder.setData(barrageFilter(barrageRepo.fetchList(lists?.id?: "")))
            // Stops if the view was destroyed while the list was loading, so no player is built or
            // started.
            if (!isActive) return@launch
            player = builder.build()
            // The player exists during this wait but starts only afterwards.
            delay(2000L)
            player?.start()
        }

        // False keeps the normal scale and true flips both axes.
        contentDetailViewModel?.barrageVisible?.observe(this, Observer {
            if (!it) {
                barrage_container.setScale(1f, 1f)
            } else {
                barrage_container.setScale(-1f, -1f)
            }
        })
        // 0：恢复弹幕，1：暂停弹幕
        contentDetailViewModel?.playState?.observe(this, Observer { state ->
            if (state == 0) {
                player?.resume()
            } else if (state == 1) {
                player?.pause()
            }
        })

        // Every progress value is passed to seekTo, and 0 seeks to the start.
        contentDetailViewModel?.curProgress?.observe(this, Observer {
            if (it == 0L) {
                player?.seekTo(0)
            } else {
                player?.seekTo(it)
            }
        })
        contentDetailViewModel?.sendContent?.observe(this, Observer {
            if (it != null && it.isNotEmpty()) {
                // Prefers the view model's current item over the one parsed from the arguments.
                val list = contentDetailViewModel?.lists?.value?: lists
                sendBarrage(it, list)
            }
        })
    }

    fun sendBarrage(inputContent: String, lists: Lists?) {
        if (inputContent.isNullOrEmpty()) return
        val traceId = UUID.randomUUID().toString()
        // Throws if no current user is loaded.
        val userLiteModel = loadServer(IAccount::class.java).fetchCurUser().value!!
        val barrageEntity = BarrageEntity(
            Author(
                userLiteModel.age, userLiteModel.avatar, userLiteModel.gender,
                userLiteModel.name, userLiteModel.uid, userLiteModel.avatar_thumb),
            lists!!.author_id,
            inputContent,
            lists.id,
            lists.create_time,
            traceId,
            true,
            0f
        )
        // The entity is shown only when ec is 0, and it then takes the server id. barrageState
        // becomes 1 for any non-null response.
        AppUtils.scopeOf(viewModel)?.launch {
            val timeSeconds = playbackTimeOf(lists)
            val barrage = barrageRepo.send(lists.id, inputContent, timeSeconds, lists.trace_info)
            barrage?.apply {
                if (ec == 0) {
                    player?.addBarrage(barrageEntity)
                    barrageEntity.id = data!!.id
                }
                contentDetailViewModel?.barrageState?.value = 1
            }
        }
    }

    private fun playbackTimeOf(lists: Lists?): String {
        // For video, elapsed progress in milliseconds becomes seconds, so 65400 gives "65".
        // Otherwise the current epoch second is used.
        val timeSeconds = if (lists?.content_type == 2) {
            (contentDetailViewModel?.curProgress?.value?: 0L) / 1000
        } else {
            System.currentTimeMillis() / 1000
        }
        return timeSeconds.toString()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling first keeps a pending job from building a player after release.
        playerJob?.cancel()
        player?.release()
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        player?.resume()
    }

    override fun getLayoutId() = R.layout.fragment_danmaku

    override fun initView(view: View?) {
    }
}
