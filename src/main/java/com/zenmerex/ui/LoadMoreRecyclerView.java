/*
 * Adds a load-more trigger to a RecyclerView. A scroll listener measures how close the visible
 * items are to the end of the adapter. When no load is running, the SectionAdapter allows more and
 * a listener is set, it marks loading, shows the adapter placeholder in state 0 and calls
 * onLoadMore. The host reports the outcome through setLoadFinished or setLoadFailed, which clear
 * the flag and switch the placeholder to state 1 or 2. setLayoutManager must run before scrolling,
 * because the listener casts the manager according to the layoutType it records.
 */
package com.zenmerex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.recycler.SectionAdapter;

import java.util.UUID;

public class LoadMoreRecyclerView extends RecyclerView {

    /**
     * Set only when the attached adapter is a SectionAdapter or null; any other adapter leaves the
     * earlier value in place, and null disables placeholder updates.
     */
    @Nullable
    private SectionAdapter adapter;

    public LoadMoreListener onLoadMoreListener;

    /**
     * 当前 LayoutManager 的类型：0 线性，1 网格，2 瀑布流
     */
    public int layoutType;

    /**
     * 是否反向布局 (BottomStack 等)
     */
    public boolean reverseLayout = false;

    /**
     * 是否正在加载
     */
    public boolean loading = false;

    /**
     * 当前可触发加载更多的阈值项目数
     */
    public int visibleThreshold = 0;

    /**
     * Set to a random UUID when a scroll check fires onLoadMore; while it is non-null, later
     * checks in the same gesture do not fire again, and it is cleared when scrolling goes idle.
     */
    public String requestId;

    /**
     * Vertical delta from the latest onScrolled call, reset to 0 on idle; 0 at idle makes the
     * listener run one more check.
     */
    public int scrollDy = 0;

    /**
     * Y of the first DOWN or MOVE since the last CANCEL; 0 means not yet recorded.
     */
    public float touchStartY = 0;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener(context, attrs);
    }

    /**
     * False with no SectionAdapter; onScrolled uses true to switch from end-of-list detection to
     * top-of-list detection.
     */
    public final boolean isAdapterLoading() {
        return adapter != null && adapter.isPlaceholderFirst();
    }

    /**
     * With no SectionAdapter loading is always allowed; otherwise the adapter's placeholder
     * visibility decides.
     */
    public final boolean adapterCanLoadMore() {
        return adapter == null || adapter.isPlaceholderVisible();
    }

    /**
     * Runs from the constructor, so exactly one listener is attached per view; context and attrs
     * are not read.
     */
    public final void initScrollListener(final Context context, final AttributeSet attrs) {
        addOnScrollListener(new OnScrollListener() {

            // True once the visible items are within visibleThreshold of the end; reset on every
            // idle state.
            public boolean nearEnd = false;
            // True when the visible window already reaches the last item in linear or grid
            // layouts; read when scrolling stops to report the bottom.
            public boolean fillRequested = false;


            // Staggered layouts test each span's last visible position; the other layouts compare
            // counts, and all paths then share the same trigger guard.
            public final void checkLoadMore() {
                if (layoutType == 2) {
                    int total = getLayoutManager().getItemCount();
                    int[] lastVisibleItemPos = ((StaggeredGridLayoutManager) getLayoutManager()).findLastVisibleItemPositions(null);
                    if (lastVisibleItemPos != null && lastVisibleItemPos.length > 0) {
                        for (int anInt : lastVisibleItemPos) {
                            // A span counts once its last visible position reaches the threshold.
                            // With 50 items and a threshold of 5, some span must be at 44 or later.
                            if (anInt >= total - 1 - visibleThreshold) {
                                nearEnd = true;
                                break;
                            }
                        }
                    }
                } else {
                    int visible = getLayoutManager().getChildCount();
                    int total = getLayoutManager().getItemCount();
                    int firstVisibleItemPos = 0;

                    switch (layoutType) {
                        case 0:
                            firstVisibleItemPos = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                            break;

                        case 1:
                            firstVisibleItemPos = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                            break;
                    }

                    // Example: 50 items, 10 laid-out children, first visible 36 and threshold 5
                    // give total 40, so nearEnd is true (40 <= 41) while fillRequested is false
                    // (40 > 36).
                    total -= visible;
                    nearEnd = total <= firstVisibleItemPos + visibleThreshold;
                    fillRequested = total <= firstVisibleItemPos;
                }

                if (!loading && canLoadMore(LoadMoreRecyclerView.this) && nearEnd && onLoadMoreListener != null) {
                    // Only the first trigger of a gesture gets an id; startLoading runs before the
                    // callback so loading is already true if the callback scrolls the list.
                    if (requestId == null) {
                        requestId = UUID.randomUUID().toString();
                        startLoading();
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                // Checked before the resets below, which would otherwise clear fillRequested
                // first.
                if (state == RecyclerView.SCROLL_STATE_IDLE && fillRequested) {
                    // Runs only when the adapter refuses more loading, so reaching the bottom is
                    // reported instead of a new load.
                    if (!canLoadMore(LoadMoreRecyclerView.this) && onLoadMoreListener != null && getLayoutManager() != null) {
                        int totalItemCount = getLayoutManager().getItemCount();
                        // Check if the last view is visible
                        boolean lastItemVisible;
                        switch (layoutType) {
                            case 0:
                                lastItemVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= totalItemCount - 1;
                                break;

                            case 1:
                                lastItemVisible = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= totalItemCount - 1;
                                break;

                            default:
                                // Staggered layouts count as showing the last item only when the
                                // adapter holds at most one item.
                                lastItemVisible = 0 >= totalItemCount - 1;
                                break;
                        }

                        if (lastItemVisible) {
                            onLoadMoreListener.onReachedBottom();
                        }
                    }
                }

                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    // A final check covers gestures whose last scroll callback had no vertical
                    // movement.
                    if (scrollDy == 0) {
                        checkLoadMore();
                    }
                    nearEnd = false;
                    fillRequested = false;
                    scrollDy = 0;
                    requestId = null;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDy = dy;
                if (!isAdapterLoading()) {
                    // Checks only when moving toward the end: positive deltas normally, negative
                    // ones in a reversed layout; && binds before ||, as the grouping shows.
                    if ((dx > 0 || dy > 0) && !reverseLayout || (dx < 0 || dy < 0) && reverseLayout) {
                        checkLoadMore();
                    }
                } else if (dy < 0) {
                    if (layoutType == 0) {
                        nearEnd = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() == 0;
                        if (!loading && canLoadMore(LoadMoreRecyclerView.this) && nearEnd && onLoadMoreListener != null) {
                            startLoading();
                            onLoadMoreListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    public interface LoadMoreListener {
        void onReachedBottom();

        void onLoadMore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public LoadMoreListener getOnLoadMoreListener() {
        return onLoadMoreListener;
    }

    /**
     * The placeholder change is posted so it runs after the current layout or scroll pass; loading
     * is cleared at once.
     */
    public void setLoadFinished() {
        loading = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.updatePlaceholder(1);
                }
            }
        });
    }

    public void setLoadFailed() {
        // Unlike setLoadFinished, the placeholder switches synchronously.
        loading = false;
        if (adapter != null) {
            adapter.updatePlaceholder(2);
        }
    }

    public void startLoading() {
        // Set synchronously so scroll callbacks arriving before the posted update already see a
        // running load.
        loading = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.updatePlaceholder(0);
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Goes through the override below, so the held SectionAdapter reference is dropped too.
        setAdapter(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchStartY == 0) {
                touchStartY = ev.getY();
            }
        }

        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only CANCEL clears the start position; UP leaves it set.
            touchStartY = 0;
        }

        return handled;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The cast is reached only for null or a SectionAdapter, so it cannot throw.
        if (adapter == null || SectionAdapter.class.isInstance(adapter)) {
            this.adapter = (SectionAdapter) adapter;
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (LinearLayoutManager.class.isInstance(layout)) {
            this.layoutType = 0;
            this.reverseLayout = ((LinearLayoutManager) layout).getReverseLayout();
        } else if (GridLayoutManager.class.isInstance(layout)) {
            this.layoutType = 1;
            this.reverseLayout = ((GridLayoutManager) layout).getReverseLayout();
        } else if (StaggeredGridLayoutManager.class.isInstance(layout)) {
            this.layoutType = 2;
            this.reverseLayout = ((StaggeredGridLayoutManager) layout).getReverseLayout();
        } else if (layout != null) {
            throw new IllegalArgumentException(String.format("layout[%s] is not supported", layout.getClass().getSimpleName()));
        }

        super.setLayoutManager(layout);
    }

    @Deprecated
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setVisibleThreshold(int threshold) {
        this.visibleThreshold = threshold;
    }

    /**
     * Static accessors let the listener and outside code read or set the view's state without a
     * typed reference to the fields.
     */
    public static boolean canLoadMore(LoadMoreRecyclerView recyclerView) {
        return recyclerView.adapterCanLoadMore();
    }

    public static LoadMoreListener listenerOf(LoadMoreRecyclerView recyclerView) {
        return recyclerView.onLoadMoreListener;
    }

    public static int layoutTypeOf(LoadMoreRecyclerView recyclerView) {
        return recyclerView.layoutType;
    }

    public static String requestIdOf(LoadMoreRecyclerView recyclerView) {
        return recyclerView.requestId;
    }

    /**
     * Returns the id it stored; null makes the next scroll check able to fire again.
     */
    public static String setRequestId(LoadMoreRecyclerView recyclerView, String requestId) {
        recyclerView.requestId = requestId;
        return requestId;
    }

    public static boolean isAdapterLoadingOf(LoadMoreRecyclerView recyclerView) {
        return recyclerView.isAdapterLoading();
    }

    public static boolean isReverseLayoutOf(LoadMoreRecyclerView recyclerView) {
        return recyclerView.reverseLayout;
    }

    public static boolean isLoadingOf(LoadMoreRecyclerView recyclerView) {
        return recyclerView.loading;
    }

    public static int visibleThresholdOf(LoadMoreRecyclerView recyclerView) {
        return recyclerView.visibleThreshold;
    }

}
