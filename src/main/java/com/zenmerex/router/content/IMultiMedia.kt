package com.zenmerex.router.content

import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol

/**
 * startMultiMediaPreview takes either a position or a URL list. isLong and source default to null.
 */
interface IMultiMedia : IProtocol {



    /** 多图界面预览这个状态发生了改变
     * @return 多图预览界面对外状态:true对外可见，false不可见
     */
    fun openMultiMediaStateChange(): MutableLiveData<Boolean>

    /**
     * 开启多图单张预览
     * @param position 位置
     */
    fun startMultiMediaPreview(position: Int, isLong: Boolean? = null)

    /** 开启多图列表预览
     * @param urlList  多图预览列表
     * @param thumb  标记是否进入多图后看到的是单张还是多张
     * @param source  标记是从哪个跳转过去的
     */
    fun startMultiMediaPreview(urlList: ArrayList<String>, position: Int, thumb: Boolean, source: String? = null)
}
