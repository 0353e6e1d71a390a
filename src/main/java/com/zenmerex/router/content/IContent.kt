package com.zenmerex.router.content

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol

/**
 * A call skipContentInfoPage(id, from) picks the overload without source, because Kotlin prefers
 * candidates needing no defaults. The three-argument one runs only when source is passed.
 */
interface IContent : IProtocol {

    /**
     * 详情页面携带数据的跳转方式
     * @param id 内容ID
     * @param from 跳转来源
     */
    fun skipContentInfoPage(id: String, from: String, source: String = "other")

    /** 详情页面跳转方式
     * @param id 内容ID
     * @param from 跳转来源
     */
    fun skipContentInfoPage(id: String, from: String = "other")

    /** 跳转当前内容位置到详情界面
     * @param position 跳转的页卡位置
     * @param list     要跳转的全部内容
     */
    fun skipContentInfoPage(position: Int, list: List<Lists>, source: String = "other")

    /**
     * 跳转到全屏视频详情
     */
    fun skipFullVideoPage(bundle: Bundle)

    /** 跳转到版权详情
     * @param url H5的链接
     */
    fun skipRightsProtectionActivity(url: String)

    /**
     * 通知内容移除了
     */
    fun fetchRemoveContentLiveData(): MutableLiveData<Pair<String, String?>>
}
