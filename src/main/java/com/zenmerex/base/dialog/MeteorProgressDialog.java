package com.zenmerex.base.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zenmerex.ui.MeteorProgressView;

/**
 * The loading indicator over a screen while it waits; it cannot be cancelled by the user, only
 * removed by tag (ProgressDialogs).
 */
public class MeteorProgressDialog extends DialogFragment {

    /**
     * Shows one under tag unless one is there already. isAddTransaction adds it in a transaction
     * that may run after the host saved its state; otherwise it is shown in the usual way.
     */
    public static void showDialog(@NonNull FragmentManager fm, @Nullable String tag, boolean isAddTransaction) {
        if (fm.findFragmentByTag(tag) != null || fm.isStateSaved() && !isAddTransaction) {
            return;
        }
        MeteorProgressDialog dialog = new MeteorProgressDialog();
        if (isAddTransaction) {
            fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        } else {
            dialog.show(fm, tag);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new MeteorProgressView(inflater.getContext());
    }
}
