/*
 * Draws a tab indicator as a rounded bar in one paint colour, sized from dimension resources,
 * placed a margin above the tab's bottom and stretched while a swipe is in progress.
 */
package app.ui.tab;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.ColorInt;

import com.google.android.material.tabs.CustomTabLayout;
import com.zenmerex.base.R;

import app.util.ResourceUtils;

public class IndicatorDrawer implements CustomTabLayout.IndicatorDrawer {
    public Paint paint;

    public int indicatorWidth;
    public int indicatorHeight;
    public int cornerRadius;

    public int bottomMargin;

    public IndicatorDrawer() {
        this(0);
    }

    public IndicatorDrawer(int bottomMargin) {
        // The defaults are no bottom margin and the colour 0xffff7473.
        this(bottomMargin, 0xffff7473);
    }

    public IndicatorDrawer(int bottomMargin, int color) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        indicatorWidth = ResourceUtils.getDimensionPixelSize(R.dimen.dp_10);
        indicatorHeight = ResourceUtils.getDimensionPixelSize(R.dimen.dp_3);

        cornerRadius = ResourceUtils.dpToPx(2.0F);
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int right,
                              int bottom, float position) {
        int indicatorW = indicatorWidth;
        // Stretches the indicator up to double width halfway through a swipe.
        float correctorOffset = 0.5f - Math.abs(position - 0.5f);
        // For example, with a width of 10, position 0.5 gives 0.5 - 0 = 0.5 and adds 10, for 20.
        // Position 0.25 adds 5, for 15, and positions 0 and 1 add nothing.
        indicatorW += (int) (correctorOffset * indicatorWidth * 2.0F);

        // The left edge centres the base width, not the stretched one, so any stretch grows to the
        // right. For example, left 0, right 100 and width 10 give left 45.
        left = (left + right) / 2 - indicatorWidth / 2;
        // The bar's bottom sits bottomMargin above the tab's bottom, and its top sits
        // indicatorHeight above that.
        bottom -= bottomMargin;
        RectF rectF = new RectF(left, bottom - indicatorHeight, left + indicatorW, bottom);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
    }

    public void setIndicatorColor(@ColorInt int color) {
        paint.setColor(color);
    }

    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
    }
}
