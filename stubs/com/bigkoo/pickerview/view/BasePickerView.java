package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * Stand-in for Android-PickerView's picker (not on Maven Central), written small. The picker is
 * the app's own layout (setLayoutRes), put in a container that show() adds over the decor view
 * (the one set on the builder, else the activity's content) and dismiss() removes. The layout
 * holds the library's WheelViews, found by their id names (year, month, ... / options1, ...).
 * Only this in-window mode is made, not the dialog mode, so getDialog() is null.
 */
public abstract class BasePickerView {
    protected final Context context;
    protected final View content;
    private final FrameLayout root;
    private final FrameLayout contentContainer;
    private final ViewGroup decorView;
    protected View clickView;

    BasePickerView(PickerOptions options) {
        context = options.context;
        decorView = options.decorView != null ? options.decorView
                : (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        root = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        content = LayoutInflater.from(context).inflate(options.layoutRes, contentContainer, false);
        content.setClickable(true);
        contentContainer.addView(content);
        root.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        if (options.outSideCancelable) {
            root.setOnClickListener(v -> dismiss());
        }
        setKeyBackCancelable(true);
        if (options.customListener != null) {
            options.customListener.customLayout(content);
        }
    }

    protected <V extends View> V findWheel(String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : content.findViewById(id);
    }

    public void show() {
        if (!isShowing()) {
            decorView.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            root.requestFocus();
        }
    }

    /** Shows the picker for the view that asked for it, which returnData hands back. */
    public void show(View v, boolean withAnim) {
        clickView = v;
        show();
    }

    public void dismiss() {
        decorView.removeView(root);
    }

    public boolean isShowing() {
        return root.getParent() != null;
    }

    public Dialog getDialog() {
        return null;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    /** Whether the back key dismisses the picker. */
    public void setKeyBackCancelable(boolean cancelable) {
        root.setFocusableInTouchMode(cancelable);
        root.setOnKeyListener(cancelable ? (v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isShowing()) {
                dismiss();
                return true;
            }
            return false;
        } : null);
    }
}
