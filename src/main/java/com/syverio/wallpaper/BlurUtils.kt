/*
 * Scales the picture down, then runs a horizontal and a vertical box pass three times, bouncing
 * between two int arrays so the result always ends up in pixels, and builds a new ARGB_8888 bitmap
 * from that array.
 */
package com.syverio.wallpaper

import android.content.Context
import android.graphics.Bitmap

/** A soft, blurred copy of a picture, for backgrounds behind it. */
object BlurUtils {
    /**
     * The picture scaled by [scale] and box-blurred (three passes, so close to a gaussian) with
     * the given [radius] in pixels of the scaled copy; null when it can't be made.
     */
    fun blur(context: Context, source: Bitmap?, radius: Float, scale: Float): Bitmap? {
        source ?: return null
        // coerceAtLeast(1) keeps a small scale from giving a zero-sized bitmap: a width of 3 at
        // scale 0.1 gives 0, raised to 1.
        val width = (source.width * scale).toInt().coerceAtLeast(1)
        val height = (source.height * scale).toInt().coerceAtLeast(1)
        val scaled = Bitmap.createScaledBitmap(source, width, height, true)
        val pixels = IntArray(width * height)
        scaled.getPixels(pixels, 0, width, 0, 0, width, height)
        // The radius is truncated and clamped, so 40f becomes 25 and 0.5f becomes 1.
        val r = radius.toInt().coerceIn(1, 25)
        val temp = IntArray(pixels.size)
        repeat(3) {
            boxPass(pixels, temp, width, height, r, horizontal = true)
            boxPass(temp, pixels, width, height, r, horizontal = false)
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun boxPass(src: IntArray, dst: IntArray, width: Int, height: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        for (line in 0 until lines) {
            var a = 0; var red = 0; var green = 0; var blue = 0
            // Indices past either end are clamped, so the edge pixels are repeated to fill the
            // window.
            fun at(i: Int): Int {
                val c = i.coerceIn(0, length - 1)
                return src[if (horizontal) line * width + c else c * width + line]
            }
            for (i in -r..r) {
                val p = at(i)
                a += p ushr 24; red += p shr 16 and 0xff; green += p shr 8 and 0xff; blue += p and 0xff
            }
            // The window width: r = 2 averages 5 pixels, and the integer division truncates each
            // channel.
            val n = 2 * r + 1
            for (i in 0 until length) {
                dst[if (horizontal) line * width + i else i * width + line] =
                    (a / n shl 24) or (red / n shl 16) or (green / n shl 8) or (blue / n)
                // Slides the window one step: the pixel leaving at i - r is subtracted and the one
                // entering at i + r + 1 is added, so each output pixel costs constant work
                // whatever the radius.
                val out = at(i - r)
                val inc = at(i + r + 1)
                a += (inc ushr 24) - (out ushr 24)
                red += (inc shr 16 and 0xff) - (out shr 16 and 0xff)
                green += (inc shr 8 and 0xff) - (out shr 8 and 0xff)
                blue += (inc and 0xff) - (out and 0xff)
            }
        }
    }
}
