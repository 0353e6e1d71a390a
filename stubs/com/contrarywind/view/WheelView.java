package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Stand-in for Android-PickerView's WheelView (not on Maven Central), written small: it draws the
 * visible items of its adapter around the current one, with dividers around the centre row, and
 * a vertical drag moves the current item one row per row height dragged (wrapping when cyclic);
 * when the drag ends on another item the listener is told.
 */
public class WheelView extends View {
    public enum DividerType {
        FILL, WRAP, CIRCLE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private int currentItem;
    private boolean cyclic = true;
    private int visibleCount = 7;
    private float textSize;
    private float lineSpacingMultiplier = 1.6f;
    private int textXOffset;
    private int textColorCenter = Color.BLACK;
    private int dividerColor = Color.LTGRAY;
    private DividerType dividerType = DividerType.FILL;
    private String label;
    private boolean centerLabel = true;
    private float downY;
    private int itemAtDown;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textSize = 20 * density;
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        currentItem = count == 0 ? Math.max(item, 0) : Math.max(0, Math.min(item, count - 1));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** The rows shown: an even count shows one more, so that the current item sits in the middle. */
    public void setItemsVisibleCount(int count) {
        visibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    /** The text size in dp. */
    public void setTextSize(float size) {
        // There is no check on the size here, where the library's WheelView ignores a size that is
        // not above zero.
        textSize = size * density;
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void setTextXOffset(int offset) {
        textXOffset = offset;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    /** A unit written after the items (years, months, ...). */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** Whether the label goes after the centre item only, or after every item. */
    public void isCenterLabel(boolean centerOnly) {
        centerLabel = centerOnly;
        invalidate();
    }

    private float itemHeight() {
        return textSize * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) Math.ceil(itemHeight() * visibleCount), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        float rowHeight = itemHeight();
        float centerTop = (getHeight() - rowHeight) / 2;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float x = getWidth() / 2f + textXOffset;
        for (int row = -visibleCount / 2; row <= visibleCount / 2 && count > 0; row++) {
            int index = currentItem + row;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = String.valueOf(adapter.getItem(index));
            if (label != null && (row == 0 || !centerLabel)) {
                text += label;
            }
            paint.setColor(row == 0 ? textColorCenter : Color.GRAY);
            float baseline = centerTop + row * rowHeight + (rowHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(text, x, baseline, paint);
        }
        paint.setColor(dividerColor);
        if (dividerType == DividerType.CIRCLE) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, rowHeight / 2, paint);
            paint.setStyle(Paint.Style.FILL);
            return;
        }
        float left = 0;
        float right = getWidth();
        if (dividerType == DividerType.WRAP && count > 0) {
            float half = paint.measureText(String.valueOf(adapter.getItem(currentItem))) / 2 + rowHeight / 4;
            left = x - half;
            right = x + half;
        }
        canvas.drawLine(left, centerTop, right, centerTop, paint);
        canvas.drawLine(left, centerTop + rowHeight, right, centerTop + rowHeight, paint);
    }

    /**
     * A drag moves the wheel row by row with no fling, inertia or smooth settling, and the
     * listener is told as soon as the finger lifts; the library's WheelView keeps scrolling after
     * a fling, settles on a row and tells the listener after a short delay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                itemAtDown = currentItem;
                return true;
            case MotionEvent.ACTION_MOVE:
                int item = itemAtDown + Math.round((downY - event.getY()) / itemHeight());
                currentItem = cyclic ? ((item % count) + count) % count : Math.max(0, Math.min(item, count - 1));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (currentItem != itemAtDown && listener != null) {
                    listener.onItemSelected(currentItem);
                }
                return true;
            default:
                return true;
        }
    }
}
