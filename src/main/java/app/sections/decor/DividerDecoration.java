package app.sections.decor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a gap of height pixels below each row and paints it with paint, which stays transparent
 * until setColor is called. With a GridLayoutManager every row gets the gap, including the last;
 * with any other layout manager the last adapter position gets none.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    public int height;
    public Paint paint;

    public DividerDecoration(int height) {
        this.height = height;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        if (pos == state.getItemCount() - 1 && !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        outRect.bottom = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View curView = parent.getChildAt(i);
            parent.getChildAdapterPosition(curView);

            // Fills the strip under each attached child, from its bottom edge down by height,
            // within the parent's horizontal padding.
            c.drawRect(parent.getPaddingLeft(), curView.getBottom(), parent.getWidth() - parent.getPaddingRight(), curView.getBottom() + height, paint);
        }
    }

}
