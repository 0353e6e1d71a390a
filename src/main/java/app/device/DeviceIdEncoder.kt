package app.device

import android.content.Context
import com.ut.device.UTDevice
import java.net.URLEncoder

object DeviceIdEncoder {
    /** The device's UTDID (Alibaba's device id) as a request header value. */
    @JvmStatic
    fun encode(context: Context): String = URLEncoder.encode(UTDevice.getUtdid(context), "UTF-8")
}
