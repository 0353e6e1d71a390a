package com.growingio.android.sdk.collection;

/**
 * Stand-in for GrowingIO's start-up configuration. Only the debug mode means something here (it
 * turns on the log of events); the stand-in collects no IMEI, web views or test data and has no
 * channel to report, so those settings are taken and have no effect.
 */
public class Configuration {
    boolean debugMode;

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        return this;
    }

    public Configuration setChannel(String channel) {
        return this;
    }

    public Configuration setImeiEnable(boolean imeiEnable) {
        return this;
    }

    public Configuration setTrackWebView(boolean trackWebView) {
        return this;
    }
}
