/*
 * Resizes an Activity's root content view to the visible window area when the soft keyboard covers
 * a large part of it. A global layout listener, which holds the helper only weakly, calls
 * adjustContentHeight on each layout pass. That method compares the visible frame's bottom with
 * the last value seen; on a change it sets the content height and requests a layout. attach
 * creates and wires the helper, and detach removes the listener.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class WindowResizeHelper {
    public View contentView;
    /**
     * Starts at 0, so the first layout pass always recomputes the height.
     */
    public int lastHeight;

    public ResizeListener resizeListener;
    public FrameLayout.LayoutParams contentParams;

    public WindowResizeHelper(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content must use FrameLayout.LayoutParams, because those
        // params are cast and resized below.
        contentView = content.getChildAt(0);
        resizeListener = new ResizeListener(this);
        if (contentView != null && contentView.getViewTreeObserver() != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(resizeListener);
            contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        }
    }

    public static void handleLayout(WindowResizeHelper helper) {
        helper.adjustContentHeight();
    }

    public static WindowResizeHelper attach(Activity activity) {
        return new WindowResizeHelper(activity);
    }

    public final int visibleHeight() {
        Rect framePortion = new Rect();
        contentView.getWindowVisibleDisplayFrame(framePortion);
        return framePortion.bottom;
    }

    public final void adjustContentHeight() {
        int visibleHeight = visibleHeight();
        if (visibleHeight != lastHeight) {
            int contentHeight = contentView.getRootView().getHeight();
            // With a 2000 px root and a visible bottom of 1200 px, the difference of 800 exceeds
            // 500, so the content height becomes 1200. A 100 px difference restores it to 2000.
            int heightDiff = contentHeight - visibleHeight;
            // 可见区域减少超过四分之一时视为软键盘弹出
            if (heightDiff > contentHeight / 4) {
                contentParams.height = contentHeight - heightDiff;
            } else {
                contentParams.height = contentHeight;
            }
            contentView.requestLayout();
            lastHeight = visibleHeight;
        }
    }

    public void detach() {
        if (contentView != null && contentView.getViewTreeObserver() != null && resizeListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(resizeListener);
        }
    }

    public static class ResizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * The listener holds the helper only weakly, so it does not keep it reachable. Once the
         * helper is collected, layout passes do nothing.
         */
        public WeakReference<WindowResizeHelper> ownerRef;

        public ResizeListener(WindowResizeHelper helper) {
            ownerRef = new WeakReference<>(helper);
        }

        @Override
        public void onGlobalLayout() {
            WindowResizeHelper helper = ownerRef.get();
            if (helper != null) {
                WindowResizeHelper.handleLayout(helper);
            }
        }
    }

}
