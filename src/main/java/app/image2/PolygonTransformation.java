/*
 * A Glide BitmapTransformation that masks an image with a polygon drawable. It first draws the
 * polygon resource stretched to the output size into a pooled bitmap. It then draws the input over
 * it with an SRC_OUT paint, so the input stays where the polygon is transparent and is cleared
 * where the polygon is opaque. Inputs in unsupported configs are first copied into ARGB_8888, or
 * into RGBA_F16 on newer devices. The disk cache key and equality use only a constant, so all
 * instances count as one transformation for caching.
 */
package app.image2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;

import androidx.annotation.NonNull;

import com.zenmerex.adventive.R;

import app.util.ResourceUtils;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class PolygonTransformation extends BitmapTransformation {

    /**
     * This key is what Glide's disk cache records for this transformation. Changing the string
     * makes earlier cached results stop matching.
     */
    public static final byte[] CACHE_KEY_BYTES = ("com.zenmerex.adventive.PolygonTransformation1".getBytes(Key.CHARSET));

    /**
     * Both paints are static and shared by every instance. They are used only while the bitmap
     * drawable lock is held. polygonPaint keeps the default blending, which draws the polygon onto
     * the empty result.
     */
    public static final Paint polygonPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    public static final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    static {
        // SRC_OUT: the source is kept only where the destination is transparent
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(CACHE_KEY_BYTES);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The copy made by convertBitmap is drawn in place of the original whenever the original's
        // config is neither ARGB_8888 nor a supported RGBA_F16.
        Bitmap safeBitmap = convertBitmap(pool, toTransform);

        Bitmap result = pool.get(outWidth, outHeight, pickConfig(toTransform));
        // The SRC_OUT step leaves transparent pixels, so the result must be marked as having alpha
        // for them to show as transparent.
        result.setHasAlpha(true);

        // Both drawings fill this whole rectangle, so the polygon and the input are each stretched
        // to outWidth by outHeight without keeping their aspect ratios.
        RectF rect = new RectF(0f, 0f, outWidth, outHeight);
        // This is the same lock Glide's TransformationUtils uses around its own canvas drawing, so
        // the two kinds of drawing never run at once.
        TransformationUtils.getBitmapDrawableLock().lock();
        try {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(BitmapFactory.decodeResource(ResourceUtils.getResources(), R.drawable.polygon), null, rect, polygonPaint);
            canvas.drawBitmap(safeBitmap, null, rect, clearPaint);
            // Detaches the canvas from the result before the lock is released and the bitmap is
            // returned.
            canvas.setBitmap(null);
        } finally {
            TransformationUtils.getBitmapDrawableLock().unlock();
        }

        // Only a converted copy goes back to the pool. The caller's input bitmap is left for the
        // caller to manage.
        if (!safeBitmap.equals(toTransform)) {
            pool.put(safeBitmap);
        }

        return result;
    }

    public static Bitmap convertBitmap(@NonNull BitmapPool pool, @NonNull Bitmap bitmap) {
        Bitmap.Config config = pickConfig(bitmap);
        // For example, an RGB_565 input gets a pooled ARGB_8888 copy, while an ARGB_8888 input is
        // returned as it is. A null getConfig never equals the chosen config, so it is always
        // copied.
        if (config.equals(bitmap.getConfig())) {
            return bitmap;
        }
        Bitmap copy = pool.get(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(copy);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        return copy;
    }

    @NonNull
    public static Bitmap.Config pickConfig(@NonNull Bitmap bitmap) {
        // RGBA_F16 is kept only on API 26 (O) and up. Every other config, including null, maps to
        // ARGB_8888.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Bitmap.Config.RGBA_F16.equals(bitmap.getConfig())
                ? Bitmap.Config.RGBA_F16
                : Bitmap.Config.ARGB_8888;
    }

    @Override
    public boolean equals(Object o) {
        // Every PolygonTransformation equals every other one, which matches the constant hashCode
        // and the constant cache key.
        return o instanceof PolygonTransformation;
    }

    @Override
    public int hashCode() {
        return -147534447;
    }
}
