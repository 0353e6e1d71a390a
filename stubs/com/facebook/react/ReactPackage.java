package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/** Stand-in for React Native's package of native modules (see ReactInstanceManager). */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext context);
}
