package app.share

import android.graphics.Bitmap

/** The mini-program cover fetched for an invite share, and the cover URL it was fetched for. */
class MiniProgressBitmapInfo private constructor() {
    var image: Bitmap? = null
    var shareText: String? = ""

    companion object {
        private val instance = MiniProgressBitmapInfo()

        @JvmStatic
        fun getInstance() = instance
    }
}
