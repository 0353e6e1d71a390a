package com.facebook.react.bridge;

/** Stand-in for React Native's base of the app's native modules (see ReactPackage). */
public abstract class ReactContextBaseJavaModule implements NativeModule {
}
