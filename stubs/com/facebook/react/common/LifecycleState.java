package com.facebook.react.common;

/** Stand-in for React Native's host lifecycle states (see ReactInstanceManager). */
public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
