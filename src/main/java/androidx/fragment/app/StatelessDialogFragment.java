package androidx.fragment.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A dialog fragment that can also be shown after its host has saved its state; a dialog shown so
 * is not brought back when the host is restored.
 */
public class StatelessDialogFragment extends DialogFragment {

    public void showAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
