package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a tab's title and grows or shrinks it about its centre, as the tab gets or loses the
 * selection.
 */
public class ScaleLayout extends FrameLayout {

    public ScaleLayout(Context context) {
        super(context);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales the content by scaleX and scaleY (1 is its own size).
     */
    public void setScale(float scaleX, float scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }
}
