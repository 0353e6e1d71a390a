package app.sections.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds bottomSpacing below the final adapter position, only when the adapter holds more than one
 * item; a single-item list gets no extra space, and other rows keep their default offsets.
 */
public class LastItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public int bottomSpacing;

    public LastItemSpacingDecoration(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        if (parent.getAdapter().getItemCount() - 1 == pos && parent.getAdapter().getItemCount() > 1) {
            outRect.bottom = bottomSpacing;
        }
    }
}
