package com.facebook.react.modules.core;

/** Stand-in for React Native's device event module (see bridge.ReactContext.getJSModule). */
public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
