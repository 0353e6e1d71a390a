package app.sections.span

/**
 * Both result and message may be null regardless of success, so callers must check them
 * separately.
 */
interface ResultCallback {

    /**
     * 结果回传
     * @param result 回传结果
     * @param message 回传的信息
     * @param success 是否成功
     */
    fun onResult(result: String?, message: String?, success: Boolean)
}
