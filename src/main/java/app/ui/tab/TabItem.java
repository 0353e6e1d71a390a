/*
 * Describes a tab by a fragment class, optional arguments for that fragment, a reuse flag and an
 * optional FragmentProvider. Subclasses give the tab its view and selection styling by overriding
 * createTabView and applySelectionOffset; here both do nothing.
 */
package app.ui.tab;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.CustomTabLayout;
import com.zenmerex.base.BaseTabOptionFragment;

public class TabItem extends CustomTabLayout.Item {
    @NonNull
    public Class<? extends BaseTabOptionFragment> fragmentClass;
    @Nullable
    public final Bundle fragmentArgs;
    public final boolean reuseFragment;

    /**
     * Public and not set by the constructor, so getProvider returns null until a caller assigns
     * it.
     */
    public FragmentProvider provider;
    public TabItem(@NonNull Class<? extends BaseTabOptionFragment> fragmentClass,
                   @Nullable Bundle fragmentArgs, boolean reuseFragment, CharSequence text) {
        this.fragmentClass = fragmentClass;
        this.fragmentArgs = fragmentArgs;
        this.reuseFragment = reuseFragment;
    }

    @Nullable
    public Bundle getFragmentArgs() {
        return fragmentArgs;
    }

    @NonNull
    public Class<? extends BaseTabOptionFragment> getFragmentClass() {
        return fragmentClass;
    }

    public FragmentProvider getProvider() {
        return provider;
    }

    public boolean isReuseFragment() {
        return reuseFragment;
    }

    @NonNull
    @Override
    public View createTabView(@NonNull CustomTabLayout tabLayout) {
        return null;
    }

    @Override
    public void applySelectionOffset(@NonNull CustomTabLayout tabLayout, @NonNull View customTabView, float offset) {

    }

    /**
     * A factory with a single method that returns a BaseTabOptionFragment.
     */
    public interface FragmentProvider {
        BaseTabOptionFragment createFragment();
    }
}
