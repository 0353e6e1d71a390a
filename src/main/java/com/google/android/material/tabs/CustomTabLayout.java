package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A tab layout whose tabs are views that their items make (Item), and whose selection indicator is
 * drawn by an indicator drawer (IndicatorDrawer). While the selection moves, each item is told how far it is
 * selected (0 to 1), so that it can scale or embolden its title.
 */
public class CustomTabLayout extends TabLayout {

    /**
     * Draws the selection indicator in the bounds of the selected tab; position is how far the
     * selection has moved on towards the next tab (0 to 1).
     */
    public interface IndicatorDrawer {
        void draw(@NonNull Canvas canvas, int left, int top, int right, int bottom, float position);
    }

    /**
     * An item of the tab layout, which makes its tab's view.
     */
    public abstract static class Item {
        @NonNull
        public abstract View createTabView(@NonNull CustomTabLayout tabLayout);

        /**
         * offset: 1 when the tab is selected, 0 when it is not, and between while the selection
         * moves.
         */
        public abstract void applySelectionOffset(@NonNull CustomTabLayout tabLayout, @NonNull View customTabView, float offset);

        /**
         * Gives the title the tab layout's text colours (selected and not).
         */
        public void applyTextColors(@Nullable TextView titleView, @NonNull CustomTabLayout tabLayout) {
            ColorStateList colors = tabLayout.getTabTextColors();
            if (titleView != null && colors != null) {
                titleView.setTextColor(colors);
            }
        }
    }

    @Nullable
    private IndicatorDrawer indicatorDrawer;
    private boolean scaleEnabled = true;
    private int marginRight;
    private int scrollPosition;
    private float scrollOffset;

    public CustomTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setSelectedTabIndicator(null);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                moveSelection(tab.getPosition(), 0f, false);
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    /**
     * Whether the items may scale their titles with the selection.
     */
    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setIndicatorDrawer(@Nullable IndicatorDrawer indicatorDrawer) {
        this.indicatorDrawer = indicatorDrawer;
        invalidate();
    }

    /**
     * Space after each tab, in pixels.
     */
    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
        for (int i = 0; i < getTabCount(); i++) {
            applyMargin(getTabAt(i));
        }
    }

    /**
     * Adds a tab whose view the item makes; the tab's tag is the item.
     */
    @NonNull
    public Tab addItem(@NonNull Item item) {
        Tab tab = newTab().setCustomView(item.createTabView(this)).setTag(item);
        addTab(tab, false);
        applyMargin(tab);
        moveSelection(scrollPosition, scrollOffset, false);
        return tab;
    }

    /**
     * Moves the selection to position + offset (as a swipe of the pager does), and updates the
     * items and the indicator with it.
     */
    public void moveSelection(int position, float offset, boolean updateSelectedText) {
        scrollPosition = position;
        scrollOffset = offset;
        if (position >= 0 && position < getTabCount()) {
            setScrollPosition(position, offset, updateSelectedText);
        }
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab == null || !(tab.getTag() instanceof Item) || tab.getCustomView() == null) {
                continue;
            }
            float selected = i == position ? 1f - offset : (i == position + 1 ? offset : 0f);
            ((Item) tab.getTag()).applySelectionOffset(this, tab.getCustomView(), selected);
        }
        invalidate();
    }

    @Override
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        super.setScrollPosition(position, positionOffset, updateSelectedText);
        if (scrollPosition != position || scrollOffset != positionOffset) {
            moveSelection(position, positionOffset, updateSelectedText);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Tab tab = getTabAt(scrollPosition);
        if (indicatorDrawer == null || tab == null) {
            return;
        }
        View tabView = tab.view;
        int left = tabView.getLeft();
        int right = tabView.getRight();
        Tab next = getTabAt(scrollPosition + 1);
        if (next != null && scrollOffset > 0f) {
            left += (int) ((next.view.getLeft() - left) * scrollOffset);
            right += (int) ((next.view.getRight() - right) * scrollOffset);
        }
        indicatorDrawer.draw(canvas, left, 0, right, getHeight(), scrollOffset);
    }

    private void applyMargin(@Nullable Tab tab) {
        if (tab == null || !(tab.view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
        params.rightMargin = marginRight;
        tab.view.setLayoutParams(params);
    }
}
