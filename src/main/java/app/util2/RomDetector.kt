package app.util2

import android.os.Build

/** The vendor system the phone runs, where it changes how the status bar is themed. */
enum class RomDetector {
    MIUI, Flyme, Other;

    companion object {
        @JvmStatic
        fun detect() = when {
            Build.MANUFACTURER.equals("Xiaomi", true) -> MIUI
            Build.DISPLAY.contains("Flyme", true) -> Flyme
            else -> Other
        }
    }
}
