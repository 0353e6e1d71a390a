package com.bigkoo.pickerview.listener;

import android.view.View;

/** Stand-in for Android-PickerView's hook on the app's own picker layout (see view.BasePickerView). */
public interface CustomListener {
    void customLayout(View v);
}
