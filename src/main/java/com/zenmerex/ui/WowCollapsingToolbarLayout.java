package com.zenmerex.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * The collapsing header of the dynamic feed, whose height the feed sets to fit its banner cards.
 */
public class WowCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public WowCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public WowCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
