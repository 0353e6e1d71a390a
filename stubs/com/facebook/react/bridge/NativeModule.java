package com.facebook.react.bridge;

/** Stand-in for React Native's native module, named for JS (see ReactPackage). */
public interface NativeModule {
    String getName();
}
