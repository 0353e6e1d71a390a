/*
 * Declares a routing protocol whose one call opens the daily list.
 */
package com.zenmerex.router.daily

import com.zenmerex.router.IProtocol

/**
 * 每日列表的协议
 */
interface IDaily:IProtocol {
    fun startDailyList()
}
