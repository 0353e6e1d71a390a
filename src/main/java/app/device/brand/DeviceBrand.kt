/*
 * Exposes the device's Build.BRAND and checks, case-insensitively by the default locale, whether
 * it is xiaomi.
 */
package app.device.brand

import android.os.Build
import java.util.Locale

/**
 * @description: 设备品牌特征获取并判断
 */
class DeviceBrand {
    companion object {
        val brand: String get() = Build.BRAND

        fun isXiaomi(): Boolean {
            return brand.lowercase(Locale.getDefault()) == "xiaomi"
        }
    }

}
