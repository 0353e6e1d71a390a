package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Stand-in for React Native's context of a running JS app. This build runs no JS (see
 * ReactInstanceManager), so a JS module handed out here only logs each call made to it.
 */
public class ReactContext extends ContextWrapper {
    public ReactContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> module) {
        return module.cast(Proxy.newProxyInstance(module.getClassLoader(), new Class<?>[]{module},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    Log.d("ReactNative", "no JS runs: " + module.getSimpleName() + "." + method.getName()
                            + Arrays.toString(args));
                    return null;
                }));
    }
}
