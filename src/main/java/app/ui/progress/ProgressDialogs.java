/*
 * Static helpers that show and dismiss MeteorProgressDialog fragments by tag, in either an
 * activity's support fragment manager or a fragment's child fragment manager. Showing is passed on
 * to MeteorProgressDialog.showDialog with a flag, while dismissing looks the dialog up by tag and
 * removes it. The default pair uses the fixed tag "Progress_Dialog", so a dismiss must use the
 * same tag and the same manager as the matching show.
 */
package app.ui.progress;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenmerex.base.dialog.MeteorProgressDialog;

public class ProgressDialogs {

    public static void dismissChildProgress(Fragment fragment, String tag) {
        FragmentManager fm = fragment.getChildFragmentManager();
        // The cast requires any fragment under this tag to be a MeteorProgressDialog. If no
        // fragment has the tag, nothing happens.
        MeteorProgressDialog dialog = (MeteorProgressDialog) fm.findFragmentByTag(tag);
        if (dialog != null) {
            // commitAllowingStateLoss lets the removal go through even after the host has saved
            // its state.
            fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    public static void dismissDefaultProgress(FragmentActivity fragmentActivity) {
        dismissProgress(fragmentActivity, "Progress_Dialog");
    }

    public static void dismissProgress(FragmentActivity fragmentActivity, String tag) {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        MeteorProgressDialog dialog = (MeteorProgressDialog) fm.findFragmentByTag(tag);
        if (dialog != null) {
            fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    public static void showChildProgress(Fragment fragment, String tag) {
        showChildProgressWithFlag(fragment, tag, true);
    }

    public static void showChildProgressWithFlag(Fragment fragment, String tag, boolean isAddTransaction) {
        FragmentManager fm = fragment.getChildFragmentManager();
        MeteorProgressDialog.showDialog(fm, tag, isAddTransaction);
    }

    public static void showDefaultProgress(FragmentActivity fragmentActivity) {
        showProgress(fragmentActivity, "Progress_Dialog", true);
    }

    public static void showProgress(FragmentActivity fragmentActivity, String tag, boolean isAddTransaction) {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        MeteorProgressDialog.showDialog(fm, tag, isAddTransaction);
    }
}
