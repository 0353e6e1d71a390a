package com.facebook.react.bridge;

/** Stand-in for React Native's answer to a JS call of a native method. */
public interface Promise {
    void resolve(Object value);
}
