/*
 * Mutable holder whose state starts at PREPARE and is set by callers.
 */
package com.zenmerex.router

/**
 * 请求状态、数据与消息的封装
 */
class GlobalResult<T> {
    var state = GlobalResult.State.PREPARE
    var data: T? = null
    var message : String? = null

    enum class State {
        PREPARE,
        DOING,
        SUCCESS,
        FAIL
    }
}
