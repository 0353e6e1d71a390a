package com.growingio.android.sdk.collection;

import android.app.Application;

/** Stand-in for GrowingIO's entry point (see AbstractGrowingIO). */
public class GrowingIO extends AbstractGrowingIO {
    GrowingIO() {
    }

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        GrowingIO instance = (GrowingIO) getInstance();
        instance.start(application, configuration);
        return instance;
    }
}
