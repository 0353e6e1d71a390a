package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's host of a JS app. The real one is native (a JS engine) and runs the
 * JS bundle; this build has no JS engine, so the stand-in runs none, and has no JS app to tell of
 * the host's lifecycle. It keeps the context with the packages' native modules (made when the
 * context is created) and the back button fallback: with no JS to take a back press,
 * onBackPressed passes it to the fallback at once, as React Native does while no JS app runs.
 */
public class ReactInstanceManager {
    private static final String TAG = "ReactNative";

    private final Application application;
    private final String bundleAssetName;
    private final List<ReactPackage> packages;
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private DefaultHardwareBackBtnHandler backBtnHandler;
    private ReactApplicationContext reactContext;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        application = builder.application;
        bundleAssetName = builder.bundleAssetName;
        packages = new ArrayList<>(builder.packages);
        backBtnHandler = builder.backBtnHandler;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void createReactContextInBackground() {
        if (reactContext != null) {
            return;
        }
        reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
        }
        Log.d(TAG, "context for " + bundleAssetName + " with " + nativeModules.size()
                + " native modules; no JS engine in this build, the bundle does not run");
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public void onHostResume(Activity activity) {
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        backBtnHandler = handler;
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
    }

    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void destroy() {
        nativeModules.clear();
        reactContext = null;
    }
}
