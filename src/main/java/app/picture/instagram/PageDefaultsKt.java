/*
 * Static bodies that each take the Page as argument: the three lifecycle hooks do nothing, and the
 * touch-rectangle one returns null.
 */
package app.picture.instagram;

import android.graphics.Rect;

import com.luck.picture.lib.instagram.Page;

/**
 * Default implementations of the {@link Page} interface methods.
 */
public final class PageDefaultsKt {
    public static void $default$onResume(Page page) {
    }

    public static void $default$onPause(Page page) {
    }

    public static void $default$onDestroy(Page page) {
    }

    public static Rect $default$disallowInterceptTouchRect(Page page) {
        return null;
    }
}
