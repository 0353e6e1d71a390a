/*
 * Base activity that registers itself on the default EventBus when created, unregisters it on
 * destroy, and paints the status bar white. Its setContentView overrides pass straight through to
 * AppCompatActivity.
 */
package com.galravan.photonim.imbase.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * EventBus.getDefault().register(this) runs after super.onCreate, and the same instance is
 * unregistered in
 * onDestroy.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // Subclasses without @Subscribe methods are not registered.
        }
        // This runs whether or not registration succeeded, so every subclass gets the white status
        // bar.
        StatusBarUtils.setStatusBarColor(this, Color.WHITE);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means no event is delivered while the activity
        // tears down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }
}
