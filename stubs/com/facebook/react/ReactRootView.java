package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.views.scroll.ReactScrollView;

/**
 * Stand-in for React Native's root view of a JS app. The JS app would fill it with its views; as
 * this build runs no JS (see ReactInstanceManager), starting an app fills it with a scroll view
 * (the root of a typical JS screen) that says which JS app would run here.
 */
public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        reactInstanceManager = manager;
        manager.createReactContextInBackground();
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setText("React Native app \"" + moduleName + "\" (no JS engine in this build)");
        ReactScrollView scroll = new ReactScrollView(getContext());
        scroll.addView(text);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void unmountReactApplication() {
        removeAllViews();
        reactInstanceManager = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}
