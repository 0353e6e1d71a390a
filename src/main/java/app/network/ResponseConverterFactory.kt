/*
 * Retrofit converter factory that leaves request bodies to a delegate and wraps every response
 * converter in a proxy. The proxy converts the body, then reads the result's ec and em fields by
 * reflection. For each outcome it reports the code to Http, logs the URL with a status to the
 * remote log, may show a toast, and returns either the parsed object or a BaseModel. Conversion
 * failures and bodies without an ec field become BaseModel error values instead of exceptions.
 */
package app.network

import com.zenmerex.router.aliyun.IRemoteLog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.toast.ToastUtils
import com.zenmerex.router.BaseModel
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import java.lang.reflect.Field
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class ResponseConverterFactory(var delegate: Converter.Factory) : Converter.Factory() {
  class ConverterProxy(
      var upstream: Converter<ResponseBody, *>?,
      var annotations: Array<Annotation>
  ) : Converter<ResponseBody, Any> {
    /**
     * Toasts are dropped for the counter and upload URLs, for code 200002, when the app is not
     * resumed, or when no current activity is held.
     */
    fun showToast(
        annotations: Array<Annotation>,
        s: String?,
        integer: Int? = null,
    ) {
      // Runs asynchronously on Main, so convert returns before the toast is decided.
      GlobalScope.launch(Dispatchers.Main) {
        val url = Http.instance.fetchResponseUrl(annotations)
        if (url != null) {
          if (url.contains("/v1/news/counter") || url == "/v1/news/counter") {
            return@launch
          }
          if (url.contains("/v1/media/upload")) {
            return@launch
          }
        }

        if (integer == 200002) {
          return@launch
        }

        // 如果当前activity不是活跃的，则不显示toast
        if (ProcessLifecycleOwner.get().lifecycle.currentState != Lifecycle.State.RESUMED) {
          return@launch
        }
        val currentActivity = loadServer(IActivityOwner::class.java).curActivity()
        if (currentActivity == null || currentActivity.get() == null) {
          return@launch
        }
        ToastUtils.showToastNoGravity(s)
      }
    }

    /**
     * Success is ec 0; any other ec goes through the error branch but still returns the parsed
     * object when its data is set.
     */
    override fun convert(value: ResponseBody): Any? {
        val convert: Any =
            try {
              // A null upstream or a null result throws here and takes the catch path.
              upstream!!.convert(value)!!
            } catch (e: Throwable) {
              e.printStackTrace()
              // 异常
              showToast(annotations, e.message ?: "app内部错误")
              Http.instance.fetchAppConfigState(annotations, -1)
              loadServer(IRemoteLog::class.java).reportLog(
                  "key_net_data_record",
                  "<-",
                  Http.instance.getPostUrl(annotations) + " 服务器异常"
              )
              return BaseModel(
                  em = "服务器异常",
                  data = null
              )
            }
      // declaredFields covers only the runtime class, so ec, em or data inherited from a
      // superclass are not found.
      val type = convert.javaClass
      val declaredFields = type.declaredFields

      var ecField: Field? = null
      for (field in declaredFields) {
        if (field.name == "ec") {
          ecField = field
          break
        }
      }

      var emField: Field? = null
      for (field in declaredFields) {
        if (field.name == "em") {
          emField = field
          break
        }
      }

      // A result with no ec field is treated as a server error and reported with code -1.
      if (ecField == null) {
        showToast(annotations, "服务器异常")
        Http.instance.fetchAppConfigState(annotations, -1)
        loadServer(IRemoteLog::class.java).reportLog(
            "key_net_data_record",
            "<-",
            Http.instance.getPostUrl(annotations) + " 服务器异常"
        )
        return BaseModel(-1, "服务器异常", "")
      }

      ecField.isAccessible = true
      // getInt accepts primitive fields only; a boxed Integer ec throws.
      val ec: Int = ecField.getInt(convert)

      if (ec == 0) {
        Http.instance.fetchAppConfigState(annotations, ec)
        loadServer(IRemoteLog::class.java).reportLog(
            "key_net_data_record",
            "<-",
            Http.instance.getPostUrl(annotations) + " ok"
        )
        return buildResult(ec, "", convert)
      } else {
        Http.instance.fetchAppConfigState(annotations, ec)

        // Bind-phone and encryption-error handling run before the toast and relogin for every
        // non-zero code.
        Http.instance.needBindPhoneNumber(ec)
        Http.instance.encryptionErr(ec)
        // Falls back to the generic message when em is absent or null.
        val em: String =
            emField?.let {
              it.isAccessible = true
              it.get(convert)?.toString()
            }
                ?: "服务器异常"

        // Passing ec lets showToast drop code 200002.
        showToast(annotations, em, ec)
        Http.instance.reLogin(annotations, ec)
        loadServer(IRemoteLog::class.java).reportLog(
            "key_net_data_record",
            "<-",
            Http.instance.getPostUrl(annotations) + " " + em
        )

        return buildResult(ec, em, convert)
      }
    }

    /**
     * Example: if the data field is present and null, the result is BaseModel(code, message,
     * null); if it is non-null, the parsed object is returned unchanged; if there is no data
     * field, the result is BaseModel(code, message, "").
     */
    fun buildResult(
        errorCode: Int,
        errorMessage: String,
        datas: Any,
    ): Any {
      val declaredFields: Array<Field> = datas.javaClass.declaredFields
      var data: Field? = null
      for (field in declaredFields) {
        if (field.name == "data") {
          data = field
          break
        }
      }

      if (data != null) {
        data.isAccessible = true
        if (data[datas] == null) {
          return BaseModel(errorCode, errorMessage, null)
        }
        return datas
      } else {
        return BaseModel(errorCode, errorMessage, "")
      }
    }
  }

  /**
   * Request bodies pass through unchanged.
   */
  override fun requestBodyConverter(
      type: Type,
      parameterAnnotations: Array<Annotation>,
      methodAnnotations: Array<Annotation>,
      retrofit: Retrofit,
  ): Converter<*, RequestBody>? {
    return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
  }

  override fun responseBodyConverter(
      type: Type,
      annotations: Array<Annotation>,
      retrofit: Retrofit,
  ): Converter<ResponseBody, *>? {
    val responseConverter: Converter<ResponseBody, *>? =
        delegate.responseBodyConverter(type, annotations, retrofit)
    // Wrapped even when the delegate returns null, so that case reaches the catch in convert.
    return ConverterProxy(responseConverter, annotations)
  }
}
