package app.util

/** JSON to a model and back, on the app's shared Gson. */
object GsonToolsSingleTon {
    @JvmStatic fun newInstance() = this

    fun <T> strToBean(json: String?, type: Class<T>): T? = json?.let { GsonUtils.getInstance().fromJson(it, type) }

    fun beanToStr(bean: Any?): String = GsonUtils.getInstance().toJson(bean)
}
