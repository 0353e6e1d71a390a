/*
 * Glide transformation that draws a centre-cropped picture as a rounded rectangle inside a
 * transparent margin, then strokes a rounded border along the bitmap's outer edge. transform crops
 * the source to the area left inside the inset, paints it through a shader into a pooled bitmap of
 * the full output size, and draws the border on top. The parsed color and the other settings also
 * make up the disk cache key.
 */
package app.image2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops a picture (an avatar) to a rounded square of corner [radius], set in by [inset], and rings
 * it with a border of [borderWidth] in [borderColor] ("#ffffff").
 */
class BorderTransform(
    context: Context?,
    private val radius: Int,
    private val borderWidth: Int,
    borderColor: String,
    private val inset: Int
) : BitmapTransformation() {
    /**
     * Parsed once, at construction, so a string Color.parseColor cannot read throws
     * IllegalArgumentException here rather than during a load.
     */
    private val color = Color.parseColor(borderColor)

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The picture is cropped to the inner area: a 100x100 output with inset 4 gives a 92x92
        // picture, the same size as the rounded rectangle drawn below.
        val picture = TransformationUtils.centerCrop(pool, toTransform, outWidth - 2 * inset, outHeight - 2 * inset)
        val result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        // The corners outside the rounded shapes must stay transparent, so the bitmap is marked as
        // having alpha.
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        val r = radius.toFloat()
        val fill = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            shader = BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
                // A shader draws its bitmap from the canvas origin, so shifting it by inset puts
                // the picture's top-left pixel at the rectangle's top-left corner.
                setLocalMatrix(Matrix().apply { setTranslate(inset.toFloat(), inset.toFloat()) })
            }
        }
        canvas.drawRoundRect(RectF(inset.toFloat(), inset.toFloat(), (outWidth - inset).toFloat(), (outHeight - inset).toFloat()), r, r, fill)
        val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = borderWidth.toFloat()
            this.color = this@BorderTransform.color
        }
        // A stroke is centred on its path, so the border rectangle is pulled in by half the width
        // to keep the whole stroke inside the bitmap: with borderWidth 4 the path runs 2 pixels in
        // and the stroke covers pixels 0 to 4.
        val half = borderWidth / 2f
        canvas.drawRoundRect(RectF(half, half, outWidth - half, outHeight - half), r, r, border)
        canvas.setBitmap(null)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Each setting that changes the output is in the key, so transforms with different
        // settings cache separately.
        messageDigest.update("app.image2.BorderTransform $radius $borderWidth $color $inset".toByteArray(Key.CHARSET))
    }
}
