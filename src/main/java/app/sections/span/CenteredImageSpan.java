package app.sections.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws its drawable centred vertically within the line and reports the drawable's bounds width as
 * the span width.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Any exception while drawing is caught and ignored, leaving the span blank.
        try {
            Drawable b = getDrawable();
            canvas.save();

            // Example: top 0, bottom 40 and a drawable bottom of 20 give a downward shift of 10.
            int transY = (bottom - top - b.getBounds().bottom) / 2 + top;

            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }catch (Exception ex){

        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left unchanged, so the image does not alter line height; on any exception the
        // width falls back to 20.
        try {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();

            return rect.width();
        }catch (Exception ex){
            return 20;
        }
    }

}
