package app.sections.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Spaces cells of a StaggeredGridLayoutManager: each cell gets half of spacing on both sides,
 * outer columns get the full spacing on their outer side, and positions from spanCount on get
 * spacing above. Views with other layout params keep their offsets unchanged.
 */
public class StaggeredSpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing;
    public int spanCount;

    public StaggeredSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int pos = parent.getChildAdapterPosition(view);
        int span = lp.getSpanIndex();
        // Example: spacing 10 gives 5 per side, so neighbouring cells sit 10 apart and outer edges
        // get 10; an odd spacing such as 11 still yields gaps of 10.
        int halfSpacing = spacing / 2;

        //initial offset
        outRect.left = halfSpacing;
        outRect.right = halfSpacing;
        outRect.top = pos < spanCount ? 0 : spacing;

        //first column
        if (span == 0) {
            outRect.left += halfSpacing;
        }

        //last column
        if (span == spanCount - 1) {
            outRect.right += halfSpacing;
        }

        applyOffsets(pos, span, outRect);
    }

    /**
     * Empty hook run last, so a subclass can adjust outRect by position and span index after the
     * defaults are set.
     */
    public void applyOffsets(int pos, int column, Rect outRect) {

    }
}
