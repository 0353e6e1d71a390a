package com.facebook.react.views.scroll;

import android.content.Context;
import android.widget.ScrollView;

/** Stand-in for React Native's scroll view (see ReactRootView). */
public class ReactScrollView extends ScrollView {
    public ReactScrollView(Context context) {
        super(context);
    }
}
