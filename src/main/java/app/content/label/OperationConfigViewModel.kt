/*
 * Caches server-configured splash and popup entries in two MMKV stores, keyed by each entry's
 * "id", and publishes the entry to show through LiveData. fetchSplash and fetchPopups each pick a
 * candidate from the cache and, in parallel, download the current list. The download drops cached
 * ids the server no longer lists and rewrites each entry with its list index as "position" and its
 * stored "already_display_count". An entry can be picked only if start_time <= now (in seconds) <
 * end_time and its shown count is below "display_count"; the lowest position wins. The
 * on*Displayed methods clear the LiveData and raise the stored count.
 */
package app.content.label

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.image2.ImageLoader
import app.network.Http
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.model.HomeApi
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

object OperationConfigViewModel : ViewModel() {
    private val splashMmkv = MMKV.mmkvWithID("operation_config_splash")
    private val popupsMmkv = MMKV.mmkvWithID("operation_config_popups")

    val splashLiveData = MutableLiveData<JsonObject?>()
    val popupType1LiveData = MutableLiveData<JsonObject?>()
    val popupType2LiveData = MutableLiveData<JsonObject?>()

    /**
     * Reads the count (0 if missing) and writes count + 1 back into the caller's own JsonObject
     * before saving it whole under its id. For example, a count of 2 becomes 3, and with a
     * display_count of 3 isDisplayable then returns false.
     */
    private fun saveWithIncrementedCount(mmkv: MMKV?, json: JsonObject) {
        val currentCount = json.takeIf { it.has("already_display_count") }?.get("already_display_count")?.asInt ?: 0
        json.addProperty("already_display_count", currentCount + 1)
        mmkv?.encode(json.get("id")?.asString, json.toString())
    }

    fun onPopupDisplayed(element: JsonObject) {
        // Only the LiveData matching the popup's type is cleared. A popup of any other type clears
        // neither, but its count is still saved.
        if (element.get("type").asInt == 1) {
            popupType1LiveData.value = null
        }
        if (element.get("type").asInt == 2) {
            popupType2LiveData.value = null
        }
        saveWithIncrementedCount(popupsMmkv, element)
    }

    fun onSplashDisplayed(json: JsonObject?) {
        splashLiveData.value = null
        json?.let {
            saveWithIncrementedCount(splashMmkv, it)
        }
    }

    fun fetchPopups() {
        // The time is taken in milliseconds at the moment of the call. pickPopupByType divides it
        // by 1000 to compare against start_time and end_time.
        val startTime = System.currentTimeMillis()
        viewModelScope.launch(Dispatchers.Default) {
            // This cache read runs in its own coroutine, concurrently with the download below. The
            // pick may therefore see entries from before or after that download rewrites them.
            val elements = popupsMmkv.allKeys()?.map { key ->
                JsonParser().parse(popupsMmkv.decodeString(key))
            } ?: listOf()
            val jsonObjects = elements.filter { it.isJsonObject }.map { it.asJsonObject }
            pickPopupByType(jsonObjects, startTime, 1, popupType1LiveData)
            pickPopupByType(jsonObjects, startTime, 2, popupType2LiveData)
        }
        viewModelScope.launch {
            flow<JsonObject> {
                val homeApi = Http.instance.createService(HomeApi::class.java)
                val result = homeApi.fetchAppPopups()
                // Only a response with ec == 0 touches the cache. With any other code, the stored
                // entries and their counts stay as they are.
                if (result.ec == 0) {
                    val list = result.data?.lists
                    // 取出缓存键放入临时变量，删除不存在的数据
                    val localKeys = popupsMmkv.allKeys()?.toMutableSet() ?: mutableSetOf()
                    val currentKeys = list?.filter {
                        it.isJsonObject
                    }?.map {
                        it.asJsonObject.get("id").asString
                    }.orEmpty()
                    // The keys left over are ids the server no longer lists. For example, local
                    // {a,b,c} minus server {b,c,d} leaves {a}, which is deleted; d is added by the
                    // loop below.
                    localKeys.removeAll(currentKeys.toSet())
                    localKeys.forEach {
                        popupsMmkv.remove(it)
                    }
                    // The index becomes "position", so the server's list order decides priority
                    // among entries that are otherwise valid.
                    list?.forEachIndexed { i, it ->
                        cacheElementWithCount(it, i, popupsMmkv)
                    }
                }
            }.flowOn(Dispatchers.Default).collect {
                ImageLoader.with(HandSomeApplication.getInstance())
                    .loadFile(it.get("image_url").asString)
            }
        }
    }

    fun fetchSplash() {
        // The splash is picked from the cache on the scope's default dispatcher, since
        // scheduleSplashElement switches to IO itself. The download runs separately on Default.
        viewModelScope.launch {
            scheduleSplashElement()
        }
        viewModelScope.launch(Dispatchers.Default) {
            val homeApi = Http.instance.createService(HomeApi::class.java)
            val result = homeApi.fetchAppSplash()
            if (result.ec == 0) {
                val list = result.data?.lists
                // 取出缓存键放入临时变量，删除不存在的数据
                val localKeys = splashMmkv.allKeys()?.toMutableSet() ?: mutableSetOf()
                val currentKeys = list?.filter {
                    it.isJsonObject
                }?.map {
                    it.asJsonObject.get("id").asString
                }.orEmpty()
                localKeys.removeAll(currentKeys.toSet())
                localKeys.forEach {
                    splashMmkv.remove(it)
                }
                list?.forEachIndexed { i, it ->
                    cacheElementWithCount(it, i, splashMmkv)
                }
            }
        }
    }

    private fun isInTimeRange(element: JsonElement, start: Long): Boolean {
        val startTime = element.asJsonObject.get("start_time").asLong
        val endTime = element.asJsonObject.get("end_time").asLong
        // The start is inclusive and the end exclusive, both in seconds. With a start of 100 and
        // an end of 200, now = 100 qualifies and now = 200 does not.
        return startTime <= start && endTime > start
    }

    private fun isDisplayable(json: JsonObject): Boolean {
        // An entry missing either count field is never displayable.
        return json.takeIf { it.has("already_display_count") && it.has("display_count") }?.let {
            val alreadyDisplayCount = it.get("already_display_count").asInt
            val displayCount = it.get("display_count").asInt
            alreadyDisplayCount < displayCount
        } ?: false
    }

    private fun pickPopupByType(jsonObjects: List<JsonObject>, start: Long, type: Int, liveData: MutableLiveData<JsonObject?>) {
        // Sorting by position before taking the first displayable entry means that when position 0
        // has used up its count, position 1 is shown instead.
        jsonObjects
            .filter { isInTimeRange(it, start / 1000) && it.get("type").asInt == type }
            .sortedWith(Comparator { a, b ->
                compareValues(a.get("position").asInt, b.get("position").asInt)
            })
            .firstOrNull { isDisplayable(it) }
            ?.let { liveData.postValue(it) }
    }

    private fun cacheElementWithCount(element: JsonElement, index: Int, mmkv: MMKV) {
        if (!element.isJsonObject) {
            return
        }
        // The previously stored count is carried over, so a refresh does not reset how often an
        // entry was shown. Any count the server sends is overwritten.
        val cacheContent = mmkv.decodeString(element.asJsonObject.get("id").asString)
        if (cacheContent.isNullOrEmpty()) {
            element.asJsonObject.addProperty("already_display_count", 0)
        } else {
            val cacheJson = JsonParser().parse(cacheContent)
            if (cacheJson.asJsonObject.has("already_display_count")) {
                element.asJsonObject.addProperty("already_display_count", cacheJson.asJsonObject.get("already_display_count").asInt)
            } else {
                element.asJsonObject.addProperty("already_display_count", 0)
            }
        }
        // 保存元素,并增加位置字段
        element.asJsonObject.addProperty("position", index)
        mmkv.encode(element.asJsonObject.get("id").asString, element.toString())
    }

    /**
     * A suspend function, so callers can wait for the pick. It uses postValue downstream because
     * it runs on an IO thread.
     */
    suspend fun scheduleSplashElement() {
        withContext(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            val elements = splashMmkv.allKeys()?.map { key ->
                JsonParser().parse(splashMmkv.decodeString(key))
            } ?: listOf()
            val jsonObjects = elements.filter { it.isJsonObject }.map { it.asJsonObject }
            pickSplashElement(jsonObjects, startTime, splashLiveData)
        }
    }

    private fun pickSplashElement(jsonObjects: List<JsonObject>, start: Long, liveData: MutableLiveData<JsonObject?>) {

        // Unlike popups, there is no type filter here: every cached splash entry competes by time
        // window, count and position.
        jsonObjects
            .filter { isInTimeRange(it, start / 1000) }
            .sortedWith(Comparator { a, b ->
                compareValues(a.get("position").asInt, b.get("position").asInt)
            })
            .firstOrNull { isDisplayable(it) }
            ?.let { liveData.postValue(it) }
    }
}
