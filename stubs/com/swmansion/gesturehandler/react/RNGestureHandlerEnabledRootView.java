package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

/**
 * Stand-in for react-native-gesture-handler's root view, under which its gestures run. The
 * React Native stand-in runs no JS and so no gestures: it is a plain ReactRootView.
 */
public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
