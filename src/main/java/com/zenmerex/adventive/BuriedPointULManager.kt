/*
 * Buffers analytics points in memory, grouped by action into two lists: stay points that carry a
 * duration, and general points. Points are added on IO coroutines. When the pending count passes
 * 30, the whole buffer is sent as a JSON form field, and only the messages that were sent are
 * removed once the server answers with ec 0. startAction and recordDuration work as a pair through
 * a map of start seconds, and checkPlayEnd turns a drop in playback progress back to zero into a
 * play-end point.
 */
package com.zenmerex.adventive

import androidx.annotation.Keep
import app.util.ResourceUtils
import app.network.Http
import app.network.LogExceptionHandler
import app.log.DebugLog
import com.google.gson.Gson
import com.zenmerex.router.BaseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 *@FileDescription:  数据打点上报类
 */

object BuriedPointULManager {
    private const val MS_PER_SECOND = 1000
    /**
     * The check is strictly greater than, so the 31st pending point starts an upload.
     */
    private const val uploadThreshold = 30

    /**
     * Keys are the action and target id combined through a string resource format, and values are
     * start times in epoch seconds; the map is emptied after each successful upload.
     */
    private val actionStartTimes = ConcurrentHashMap<String, Long>()
    /**
     * Counts the points recorded; clearAll recomputes it from the messages left in the buffers.
     */
    var pendingCount = 0
    val stayInfos = BuriedPointInfo()
    val generalInfos = BuriedPointInfo2()
    /**
     * Holds one value for all sources and targets, so calls for different contents overwrite each
     * other's progress.
     */
    private var lastPlayProgress = 0

    /**
     * Set inside the upload coroutine and reset by its completion handler; while it is true,
     * uploadBuriedPoint returns at once.
     */
    @Volatile
    var uploading = false

    // 单个打点的信息
    @Keep
    data class Msg(
        var target_id: String,
        var src: String,
        var time: Int,
        var trace_info: String,
    )

    // 停留时长打点的信息
    @Keep
    data class StayMsg(
        var src: String,
        var stayTime: Int,
        var target_id: String,
        var time: Int,
        var trace_info: String,
    )

    // 上报信息项
    @Keep
    data class BuriedPointInfoItem<T>(
        var action: String,
        var msgs: CopyOnWriteArrayList<T>, // 使用 CopyOnWriteArrayList 保证线程安全
    )

    @Keep
    class BuriedPointInfo : CopyOnWriteArrayList<BuriedPointInfoItem<StayMsg>>()

    @Keep
    class BuriedPointInfo2 : CopyOnWriteArrayList<BuriedPointInfoItem<Msg>>()

    // 数据上报的api
    interface BuriedPointUploadApi {
        /**
         * The whole buffer goes in one form field named logs, and the reply's ec decides whether
         * the buffers are cleared.
         */
        @FormUrlEncoded
        @POST("/v1/log/upload")
        suspend fun upload(
            @Field("logs") logsJson: String
        ): BaseModel<Any>
    }

    fun addGeneralBuriedPoint(
        action: String,
        src: String,
        targetId: String,
        trace_info: String?,
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            // The timestamp is epoch seconds narrowed to Int, and a null trace info becomes an
            // empty string.
            val msg = Msg(targetId, src, getCurrentSecond().toInt(), trace_info ?: "")
            DebugLog.d(
                "addGeneralBuriedPoint---action----" + action + "---msg---" + Http.instance.gson?.toJson(
                    msg
                )
            )
            // Only the first item with a matching action receives the message; if none matches, a
            // new item is appended.
            var alreadyHasItem = false
            pendingCount++
            if (generalInfos.isNotEmpty()) {
                for (item in generalInfos) {
                    if (item.action == action) {
                        alreadyHasItem = true
                        item.msgs.add(msg)
                        break
                    }
                }
                if (!alreadyHasItem) {
                    addNewItem(action, msg)
                }
            } else {
                addNewItem(action, msg)
            }
            // With the threshold of 30, the call that brings the count to 31 starts an upload.
            checkUploadThreshold(pendingCount)
        }

    }

    fun addStayBuriedPoint(
        action: String,
        src: String,
        stayTime: Int,
        targetId: String,
        traceInfo: String?,
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            pendingCount++
            val msg = StayMsg(src, stayTime, targetId, getCurrentSecond().toInt(), traceInfo ?: "")
            if (stayInfos.isEmpty()) {
                val msgList = CopyOnWriteArrayList<StayMsg>()
                msgList.add(msg)
                val item = BuriedPointInfoItem(action, msgList)
                stayInfos.add(item)
            } else {
                var alreadyHasItem = false
                // Unlike the general path, this loop does not stop at the first match, so every
                // item with this action receives the message.
                stayInfos.forEach {
                    if (it.action == action) {
                        it.msgs.add(msg)
                        alreadyHasItem = true
                    }
                }
                if (!alreadyHasItem) {
                    val msgList = CopyOnWriteArrayList<StayMsg>()
                    msgList.add(msg)
                    stayInfos.add(BuriedPointInfoItem(action, msgList))
                }
            }
            checkUploadThreshold(pendingCount)
        }

    }

    /**
     * Wraps the message in its own list so that later points with this action can be appended to
     * the same item.
     */
    private fun addNewItem(action: String, msg: Msg) {
        val msgList =
            CopyOnWriteArrayList<Msg>()
        msgList.add(msg)
        val item = BuriedPointInfoItem(action, msgList)
        generalInfos.add(item)
    }

    private fun checkUploadThreshold(pendingCount: Int) {
        DebugLog.d("数量为------" + pendingCount)
        // Compares the count passed in by the caller, which is the value read just after that
        // caller's increment.
        if (pendingCount > uploadThreshold) {
            uploadBuriedPoint()
        }
    }

    fun recordAction(
        action: String,
        src: String,
        targetId: String?,
        trace_info: String?,
    ) {
        // A point with a null target id is dropped without logging.
        if (targetId != null) {
            addGeneralBuriedPoint(action, src, targetId, trace_info)
        }
    }

    /** A log line from a React Native page: a point of its event, the text as its trace info. */
    fun uploadLog(event: String, log: String) = addGeneralBuriedPoint(event, "react_native", "", log)

    fun startAction(action: String, targetId: String?) {
        if (targetId != null) {
            val key = ResourceUtils.getString(
                R.string.meteor_underline_format, action, targetId
            )
            // A second start for the same action and target overwrites the earlier start time.
            actionStartTimes[key] = getCurrentSecond()
        }
    }

    fun recordDuration(
        action: String,
        src: String,
        target_id: String,
        traceInfo: String?,
    ) {
        // Builds the key with the same format as startAction, so a duration is recorded only after
        // a matching start.
        val key = ResourceUtils.getString(
            R.string.meteor_underline_format, action, target_id
        )
        val startTime = actionStartTimes[key]
        if (startTime != null) {
            // For example, a start at second 1000 and a call at second 1012 give a stay time of
            // 12; the start entry is kept, so a later call measures from the same start.
            val stayTime = getCurrentSecond() - startTime
            if (stayTime < 0) return  // 防止时间回退
            addStayBuriedPoint(action, src, stayTime.toInt(), target_id, traceInfo)
        }
    }

    fun checkPlayEnd(
        src: String,
        targetId: String?,
        mPair: Pair<Long, Long>,
        traceInfo: String?,
    ) {
        // Points from these two sources are ignored, and lastPlayProgress is not touched for them.
        if (src != "image_table" && src != "similar_page_image") {
            if (targetId != null) {
                val currentProgress = mPair.second.toInt()
                // 图墙、相似图强不处理
                if (lastPlayProgress > 0 && currentProgress == 0) {
                    addGeneralBuriedPoint("content_playend", src, targetId, traceInfo)
                    lastPlayProgress = 0
                    return
                }
                lastPlayProgress = currentProgress
            }
        }

    }

    fun uploadBuriedPoint() {
        if (uploading) {
            return
        }

        // The completion handler below resets the flag after every run, whether it posts, returns
        // early or fails.
        GlobalScope.launch(Dispatchers.IO + LogExceptionHandler()) {
            uploading = true
            DebugLog.d("发送数据开始")
            // Stay items come first, then general items, in one JSON array of action/msgs objects.
            // Each item is sent as a copy of its messages so far.
            val list = CopyOnWriteArrayList<Any>()
            if (stayInfos.isNotEmpty()) {
                stayInfos.mapTo(list) { it.copy(msgs = CopyOnWriteArrayList(it.msgs)) }
            }
            if (generalInfos.isNotEmpty()) {
                generalInfos.mapTo(list) { it.copy(msgs = CopyOnWriteArrayList(it.msgs)) }
            }
            val gson = Gson()
            // With nothing buffered, nothing is posted.
            if (list.isEmpty()) {
                return@launch
            }
            val logsJson = gson.toJson(list)
            if (logsJson == null) {
                return@launch
            }
            DebugLog.d(logsJson)
            val uploadApi = Http.instance.createService(BuriedPointUploadApi::class.java)
            val uploadResult = uploadApi.upload(logsJson)
            // The sent messages are cleared only when the response ec is 0.
            if (uploadResult?.ec == 0) {
                DebugLog.d("上报打点信息成功")
                // On any other ec, all points stay buffered for the next attempt.
                clearAll(list)
            }
        }.invokeOnCompletion { uploading = false }

    }

    /**
     * Sends the buffer whenever at least one point has been recorded, even below the threshold.
     */
    fun flushIfAny() {
        if (pendingCount > 0) {
            uploadBuriedPoint()
        }
    }

    private fun clearAll(sent: List<Any>) {
        // Only the sent messages are removed, so points recorded while the upload was in flight
        // stay for the next one.
        val buffers = stayInfos + generalInfos
        sent.forEach { item ->
            item as BuriedPointInfoItem<*>
            // any stops after the first successful removal, so each sent copy removes one equal
            // message; because the messages are data classes, equal content counts as the same
            // message.
            item.msgs.forEach { msg -> buffers.any { it.action == item.action && it.msgs.remove(msg) } }
        }
        // Items whose messages were all sent are dropped, so the list holds no empty actions.
        stayInfos.removeAll(stayInfos.filter { it.msgs.isEmpty() })
        generalInfos.removeAll(generalInfos.filter { it.msgs.isEmpty() })
        // Clearing the start times means that a recordDuration after a successful upload finds no
        // start until startAction is called again.
        actionStartTimes.clear()
        // For example, if 31 points were sent and 3 arrived during the request, the count becomes
        // 3.
        pendingCount = stayInfos.sumOf { it.msgs.size } + generalInfos.sumOf { it.msgs.size }
    }

    // 获取当前时间（秒）
    private fun getCurrentSecond(): Long {
        // Integer division rounds down, so 1999 ms counts as second 1.
        return System.currentTimeMillis() / MS_PER_SECOND
    }

}
