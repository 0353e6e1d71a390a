/*
 * Supplies fragments to a pager, one per position, keeping a list of live fragments and a parallel
 * list of saved instance states, both indexed by position and padded with nulls. instantiateItem
 * and destroyItem queue add and remove operations on one shared transaction, which finishUpdate
 * commits and runs at once. A destroyed page keeps its saved state, and a later instantiateItem at
 * the same position applies it through setInitialSavedState. setPrimaryItem turns on the menu and
 * visible hint of the current page only. saveState and restoreState carry both lists through a
 * Bundle under the key "states" and keys "f" plus the position.
 */
package app.list;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenmerex.base.BaseTabOptionFragment;

import java.util.ArrayList;

public abstract class FragmentPageAdapter extends PagerAdapter {
    public final FragmentManager fragmentManager;
    /**
     * Shared by instantiateItem and destroyItem. It is started on first use and set back to null
     * by finishUpdate, so each update batch gets a new transaction.
     */
    public FragmentTransaction currentTransaction = null;
    /**
     * A null entry means no state was saved for that position. Entries outlive destroyItem and are
     * read when the page is created again.
     */
    public ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();

    /**
     * A null slot means the page at that position is not instantiated now.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Compared by reference in setPrimaryItem, so visibility changes only when the primary page
     * actually changes.
     */
    public Fragment currentPrimaryFragment = null;

    public FragmentPageAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }


    /**
     * Return the {@link Fragment} associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    @SuppressWarnings("ReferenceEquality")
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        // Started on first use and left open until finishUpdate commits it.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // The cast requires getItem to return a BaseTabOptionFragment; any other Fragment throws
        // ClassCastException here.
        BaseTabOptionFragment fragment = (BaseTabOptionFragment) getItem(position);
        // Saved state must be set before the fragment is added, so the page comes back as it was
        // when destroyed.
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // Padding keeps set(position) in range; for example, size 1 and position 3 adds three
        // nulls.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start hidden; setPrimaryItem later makes the current one visible.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        // A fragment flagged as pending init is not added again; only its flag is cleared.
        if (!fragment.pendingTabInit) {
            FragmentTransaction transaction = currentTransaction;
            int containerId = container.getId();
            // The add is only queued on the shared transaction and takes effect when finishUpdate
            // commits. Its returned transaction is passed on to VdsAgent as well.
            VdsAgent.onFragmentTransactionAdd(transaction, containerId, fragment, transaction.add(containerId, fragment));
        } else {
            fragment.pendingTabInit = false;
        }


        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pager hands back the object instantiateItem returned, so the cast holds for items
        // this adapter created.
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // Only an added fragment has state to save. A fragment that was never added stores null,
        // so the next page at this position starts fresh.
        savedStates.set(position,
                fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        // The list already reaches this position, because instantiateItem padded it when it
        // created the page.
        fragments.set(position, null);

        // Queued only; the fragment is removed when finishUpdate commits.
        currentTransaction.remove(fragment);
    }

    @SuppressWarnings("ReferenceEquality")
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryFragment) {
            // The old primary page loses its menu and visible hint before the new one gains them.
            // A null object clears the primary page without showing any other page.
            if (currentPrimaryFragment != null) {
                currentPrimaryFragment.setMenuVisibility(false);
                currentPrimaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after the host has saved its
            // state. Nulling the field first means the next instantiateItem or destroyItem starts
            // a new transaction. executePendingTransactions then runs the queued adds and removes
            // at once instead of on a later pass.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches the fragment's root view by reference, so a fragment that has no view yet never
        // matches.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Stays null, and null is returned, when there are no saved states and no added fragments.
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // For example, the fragment at position 2 is stored under "f2", and restoreState
                // parses the 2 back out.
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The class loader must be set before the array is read, so the SavedState entries can
            // be unmarshalled.
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are cleared even when the bundle holds no "states" array.
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                // Every key starting with "f" is read as a fragment entry, and the rest of the key
                // must parse as an int or parseInt throws NumberFormatException.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    // The fragment manager has already restored these fragments. Putting them back
                    // in the list makes instantiateItem return them instead of creating new ones.
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Only the menu is hidden here; setPrimaryItem turns it on again for the
                        // current page.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    }
                }
            }
        }
    }
}
