package com.luck.picture.lib.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the PhotoView that PictureSelector bundles: a picture that fits the view and can be
 * pinched to zoom (1x to 4x) and dragged while zoomed, through its attacher's touch handling.
 */
public class PhotoView extends AppCompatImageView {
    /** Turns touches on the view into zoom and pan. */
    public final class Attacher implements View.OnTouchListener {
        private final ScaleGestureDetector scaler;
        private float lastX, lastY;

        Attacher(Context context) {
            scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector d) {
                    float factor = Math.max(1f, Math.min(4f, scale * d.getScaleFactor())) / scale;
                    zoom.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                    scale *= factor;
                    apply();
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            scaler.onTouchEvent(e);
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !scaler.isInProgress() && scale > 1f) {
                zoom.postTranslate(e.getX() - lastX, e.getY() - lastY);
                apply();
            }
            lastX = e.getX();
            lastY = e.getY();
            return true;
        }
    }

    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private final Attacher attacher;
    private float scale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new Attacher(context);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(attacher);
    }

    public Attacher getAttacher() {
        return attacher;
    }

    public float getScale() {
        return scale;
    }

    /** Where the picture is drawn in the view, or null with no picture. */
    public RectF getDisplayRect() {
        if (getDrawable() == null) return null;
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        return rect;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        apply();
        return changed;
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        super.setImageDrawable(drawable);
        zoom.reset();
        scale = 1f;
        apply();
    }

    /** The fitting of the picture into the view, then the zoom. */
    private void apply() {
        if (getDrawable() == null || getWidth() == 0) return;
        RectF picture = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        shown.setRectToRect(picture, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        shown.postConcat(zoom);
        setImageMatrix(shown);
    }
}
