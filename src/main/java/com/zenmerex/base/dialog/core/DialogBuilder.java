package com.zenmerex.base.dialog.core;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Makes a dialog fragment of the given class with the arguments of buildArguments, and shows it.
 * A dialog with a target fragment reports to it with the request code; without one the request
 * code goes into the arguments ("request_code").
 */
public abstract class DialogBuilder {
    public static final String FORCE_DARK_THEME = "force_dark_theme";
    public static final String FORCE_LIGHT_THEME = "force_light_theme";

    @Nullable
    protected final Context context;
    @NonNull
    protected final FragmentManager fragmentManager;
    @NonNull
    protected final Class<?> dialogClass;

    @Nullable
    private Fragment targetFragment;
    private int requestCode;

    public DialogBuilder(Context context, FragmentManager fragmentManager, Class<?> dialogClass) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.dialogClass = dialogClass;
    }

    @NonNull
    protected abstract Bundle buildArguments();

    /**
     * This builder, as the subclass that the setters return.
     */
    @NonNull
    protected abstract DialogBuilder build();

    @NonNull
    public DialogBuilder setTargetFragment(@Nullable Fragment fragment, int requestCode) {
        this.targetFragment = fragment;
        this.requestCode = requestCode;
        return build();
    }

    @NonNull
    public DialogFragment show() {
        return show(dialogClass.getSimpleName());
    }

    @NonNull
    public DialogFragment show(@Nullable String tag) {
        Bundle args = buildArguments();
        DialogFragment dialog = (DialogFragment) fragmentManager.getFragmentFactory()
                .instantiate(dialogClass.getClassLoader(), dialogClass.getName());
        if (targetFragment != null) {
            dialog.setTargetFragment(targetFragment, requestCode);
        } else {
            args.putInt("request_code", requestCode);
        }
        dialog.setArguments(args);
        dialog.show(fragmentManager, tag);
        return dialog;
    }
}
