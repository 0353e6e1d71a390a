package app.util

import android.os.Build
import app.util2.RomDetector

/** The phone's make, and the systems where a shown Toast cannot be reused for new text. */
object DeviceInfo {
    @JvmStatic fun getModel(): String = Build.MODEL
    @JvmStatic fun getManufacturer(): String = Build.MANUFACTURER

    @JvmStatic fun isOreoToastQuirkRom() = RomDetector.detect() == RomDetector.MIUI
    @JvmStatic fun isOreoToastQuirkVendor() = listOf("vivo", "oppo").any { Build.MANUFACTURER.equals(it, true) }
    /** Android 7.1 throws BadTokenException for a Toast shown again after its window went. */
    @JvmStatic fun isToastQuirkDevice() = Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
}
