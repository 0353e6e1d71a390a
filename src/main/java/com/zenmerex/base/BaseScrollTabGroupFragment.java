package com.zenmerex.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.CustomTabLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.list.BaseResultViewModel;
import app.list.FragmentPageAdapter;
import app.ui.tab.IndicatorDrawer;
import app.ui.tab.TabItem;

/**
 * A fragment of tabs over a pager: its layout holds a CustomTabLayout (tablayout_id) and a
 * ViewPager (pagertabcontent). Each tab item names the BaseTabOptionFragment that its page shows;
 * the page's fragment is made when the pager first needs it. Selecting a tab, or swiping to it,
 * shows its fragment as the current tab and hides the one before.
 */
public abstract class BaseScrollTabGroupFragment extends BaseTabOptionFragment<BaseResultViewModel<?>> {

    private final List<TabItem> tabInfoList = new ArrayList<>();
    @Nullable
    public CustomTabLayout tabLayout;
    @Nullable
    public ViewPager viewPager;
    @Nullable
    public CustomTabLayout.IndicatorDrawer slidingIndicator;
    @Nullable
    private FragmentPageAdapter pageAdapter;
    @Nullable
    private BaseTabOptionFragment<?> currentFragment;

    /**
     * The layout, with the tab layout and the pager in it.
     */
    public abstract int getLayoutId();

    /**
     * The tabs the group starts with.
     */
    @NonNull
    public abstract List<? extends TabItem> createTabItems();

    /**
     * Space on each side of a tab's view, in pixels.
     */
    public int getTabSpacing() {
        return 0;
    }

    public int getIndicatorHeight() {
        return getResources().getDimensionPixelSize(R.dimen.dp_3);
    }

    /**
     * Called once the tabs are set up in the new view.
     */
    public void onViewCreated(@NonNull View view) {
    }

    /**
     * Called when the fragment of a tab has been made, before it is shown.
     */
    public void onFragmentCreated(@NonNull BaseTabOptionFragment<?> fragment, int position) {
    }

    /**
     * Called when a tab has become the current one.
     */
    public void onTabSelected(int index, @NonNull BaseTabOptionFragment<?> fragment) {
    }

    /**
     * The tabs are set up once the activity is created, before the base class loads: a fragment
     * that a layout makes gets its arguments from its activity after its view; initView stays free
     * for subclasses.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        View view = requireView();
        tabLayout = view.findViewById(R.id.tablayout_id);
        viewPager = view.findViewById(R.id.pagertabcontent);
        tabInfoList.clear();
        currentFragment = null;
        IndicatorDrawer indicator = new IndicatorDrawer();
        indicator.setIndicatorHeight(getIndicatorHeight());
        slidingIndicator = indicator;
        setupViews();
        onViewCreated(view);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView(@NonNull View view) {
    }

    @Override
    public void loadData() {
    }

    /**
     * Joins the tab layout to the pager and adds the tabs of createTabItems.
     */
    public void setupViews() {
        tabLayout.setIndicatorDrawer(slidingIndicator);
        pageAdapter = new FragmentPageAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createFragment(position);
            }

            @Override
            public int getCount() {
                return tabInfoList.size();
            }
        };
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switchTab(position);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                checkLoginDoRefresh(tab.getPosition(), getTabFragment(tab.getPosition()));
            }
        });
        for (TabItem item : createTabItems()) {
            addTab(item);
        }
        if (!tabInfoList.isEmpty()) {
            viewPager.post(() -> switchTab(viewPager.getCurrentItem()));
        }
    }

    public void addTab(@NonNull TabItem item) {
        tabInfoList.add(item);
        TabLayout.Tab tab = tabLayout.addItem(item);
        int spacing = getTabSpacing();
        if (spacing > 0) {
            tab.view.setPadding(spacing, tab.view.getPaddingTop(), spacing, tab.view.getPaddingBottom());
        }
        pageAdapter.notifyDataSetChanged();
    }

    public void selectTab(int index) {
        if (index < 0 || index >= tabInfoList.size()) {
            return;
        }
        if (viewPager.getCurrentItem() == index) {
            switchTab(index);
        } else {
            viewPager.setCurrentItem(index, false);
        }
    }

    @NonNull
    public List<TabItem> getTabInfoList() {
        return tabInfoList;
    }

    /**
     * Called when the current tab is tapped again.
     */
    public void checkLoginDoRefresh(int position, @Nullable BaseTabOptionFragment<?> fragment) {
    }

    /** The fragment of a tab, once the pager has made it. */
    @Nullable
    public BaseTabOptionFragment<?> getTabFragment(int index) {
        return index < pageAdapter.fragments.size() ? (BaseTabOptionFragment<?>) pageAdapter.fragments.get(index) : null;
    }

    /** 0 until the view (and its pager) is made. */
    public int getCurrentItem() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    @Nullable
    public BaseTabOptionFragment<?> getCurrentFragment() {
        return currentFragment;
    }

    @NonNull
    private BaseTabOptionFragment<?> createFragment(int position) {
        TabItem item = tabInfoList.get(position);
        BaseTabOptionFragment<?> fragment;
        if (item.getProvider() != null) {
            fragment = item.getProvider().createFragment();
        } else {
            fragment = (BaseTabOptionFragment<?>) getChildFragmentManager().getFragmentFactory()
                    .instantiate(requireContext().getClassLoader(), item.getFragmentClass().getName());
            Bundle args = item.getFragmentArgs();
            if (args != null) {
                fragment.setArguments(args);
            }
        }
        fragment.setUserVisible(false);
        onFragmentCreated(fragment, position);
        return fragment;
    }

    private void switchTab(int position) {
        if (position < 0 || position >= pageAdapter.fragments.size()) {
            return;
        }
        BaseTabOptionFragment<?> fragment = (BaseTabOptionFragment<?>) pageAdapter.fragments.get(position);
        if (fragment == null || fragment == currentFragment) {
            return;
        }
        if (currentFragment != null) {
            currentFragment.onTabHidden();
        }
        currentFragment = fragment;
        if (fragment.isActivityCreated()) {
            fragment.showTab();
            // a page the pager made beside the shown one got its visible hint before it was shown
            fragment.loadIfVisible();
        }
        onTabSelected(position, fragment);
    }
}
