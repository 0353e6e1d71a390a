/*
 * Holds a view's scale, center point and orientation as serializable values, so the state can be
 * saved and restored.
 */
package image.state;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class ImageViewState implements Serializable {

    public final float scale;
    public final float centerX;
    public final float centerY;
    public final int orientation;

    public ImageViewState(float scale, @NonNull PointF center, int orientation) {
        this.scale = scale;
        // The center is copied into two float fields instead of being kept as a PointF, so every
        // stored field is a primitive.
        this.centerX = center.x;
        this.centerY = center.y;
        this.orientation = orientation;
    }

    @NonNull
    public PointF getCenter() {
        // Returns a new PointF on each call, so changing the result does not alter the stored
        // center.
        return new PointF(centerX, centerY);
    }

    public int getOrientation() {
        return orientation;
    }

    public float getScale() {
        return scale;
    }
}
