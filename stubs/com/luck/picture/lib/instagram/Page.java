package com.luck.picture.lib.instagram;

import android.graphics.Rect;

/** Stand-in for InsGallery's Page: one page of the gallery's pager, told of its host's lifecycle. */
public interface Page {
    void onResume();

    void onPause();

    void onDestroy();

    /** The part of the page whose touches the pager must not take, or null. */
    Rect disallowInterceptTouchRect();
}
