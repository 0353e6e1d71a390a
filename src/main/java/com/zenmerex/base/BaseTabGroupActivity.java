/*
 * Runs a tab bar in which each tab pairs a clickable view inside the tabwidget container with a
 * BaseTabOptionFragment placed in tabcontent. onCreate stores clones of the TabInfo array from
 * createTabs under ids 0 to n-1. initTabs binds the views and creates preloaded fragments, and
 * selectTab or a click creates any other fragment lazily through initTabFragment. switchFragment
 * hides the previous fragment, shows the new one, updates selected state and listeners, and
 * records currentFragment and currentIndex, which the lifecycle overrides then use to hide or show
 * that tab. Saved fragment state is dropped, so fragments are recreated rather than restored.
 */
package com.zenmerex.base;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public abstract class BaseTabGroupActivity extends BaseToolbarActivity {


    /**
     * Keyed by tab id; addTabs uses the array position, so ids run from 0 and the loops over 0 to
     * size()-1 address every tab.
     */
    public final SparseArray<TabInfo> tabs = new SparseArray<>();

    public ViewGroup tabWidget; // TabView容器。在资源文件中定义该控件的id为tabwidget。

    /**
     * The fragment now shown; null until the first switchFragment.
     */
    public BaseTabOptionFragment currentFragment;

    /**
     * Set by initTabs; selectTab checks it so views are bound before the first selection.
     */
    public boolean initialized;

    /**
     * Key of the tab whose fragment was last passed to switchFragment.
     */
    public int currentIndex;



    public interface TabStateListener {

        void onSelected(View view);

        void onUnselected(View view);
    }


    /**
     * 添加选项卡
     */
    public void addTab(int tabId, TabInfo tabInfo) {
        // Stores a clone, so the fragment and view filled in later belong to this entry and not to
        // the caller's TabInfo; a second call with the same id replaces the entry.
        tabs.put(tabId, tabInfo.clone());
    }


    public final void addTabs(TabInfo... tabs) {
        for (int i = 0; i < tabs.length; i++) {
            // The array index becomes the tab id.
            addTab(i, tabs[i]);
        }
    }

    /**
     * Time of the last recorded click on the already selected tab, used by the 200 ms check.
     */
    public long lastClickTime;

    /**
     * Creates, adds and hides the tab's fragment once; an unknown id or a tab that already has a
     * fragment does nothing. The fragment gets the tab id in menuResource, starts not
     * user-visible, and is marked pendingTabInit when the tab preloads.
     */
    public final void initTabFragment(int tabId) {
        TabInfo tabInfo = tabs.get(tabId);
        if (tabInfo != null) {
            if (TabInfo.getFragment(tabInfo) == null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction trans = fm.beginTransaction();
                // The fragment is built by class name with the tab's Bundle as arguments; the cast
                // holds because TabInfo only accepts BaseTabOptionFragment subclasses.
                BaseTabOptionFragment fragment = (BaseTabOptionFragment) Fragment.instantiate(this,
                        TabInfo.getFragmentClass(tabInfo).getName(), TabInfo.getArgs(tabInfo));
                onFragmentCreated(fragment);
                fragment.setUserVisible(false);
                if (TabInfo.isPreload(tabInfo)) {
                    fragment.pendingTabInit = true;
                }
                TabInfo.setFragment(tabInfo, fragment);
                TabInfo.getFragment(tabInfo).menuResource = tabId;
                if (!TabInfo.getFragment(tabInfo).isAdded()) {
                    // trans.add runs as an argument, so the fragment is added before VdsAgent
                    // receives the result.
                    VdsAgent.onFragmentTransactionAdd(trans, R.id.tabcontent, fragment,
                            trans.add(R.id.tabcontent, fragment));
                }
                int viewId = TabInfo.getViewId(tabInfo);
                if (viewId != -1) {
                    TabInfo.setView(tabInfo, tabWidget.findViewById(viewId));
                    TabInfo.getView(tabInfo).setOnClickListener(tabClickListener);
                }
                // Hidden at once; switchFragment shows it when the tab is selected. Allowing state
                // loss lets this commit run after state has been saved.
                trans.hide(fragment);
                trans.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Hook called only from the click listener; returning true drops the click before any
     * selection work.
     */
    public boolean shouldInterceptTabSelect(int tabId, BaseTabOptionFragment fragment) {
        return false;
    }

    public void onFragmentCreated(BaseTabOptionFragment fragment) {

    }

    public void onTabSelected(int tabId, BaseTabOptionFragment fragment) {

    }

    public void onTabPreSelect(int tabId) {
    }

    // Tab初始化
    public final void initTabs() {

        tabWidget = findViewById(R.id.tabwidget);
        // Runs from the highest id down, binding each tab's view and creating preloaded fragments;
        // a view with id tabwidget must already be in the content view, since tabWidget is used
        // without a null check.
        for (int i = tabs.size() - 1; i >= 0; i--) {
            int viewId = TabInfo.getViewId(tabs.get(i));
            if (viewId != -1) {
                TabInfo.setView(tabs.get(i), tabWidget.findViewById(viewId));
                TabInfo.getView(tabs.get(i)).setOnClickListener(tabClickListener);
            }
            if (TabInfo.isPreload(tabs.get(i))) {
                initTabFragment(i);
            }
        }
        initialized = true;
    }

    public final View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);

            // Finds the tab whose bound view is v; if none matches, i ends at tabs.size(), and
            // selectTab rejects that id.
            BaseTabOptionFragment fragment = null;
            int i;
            for (i = 0; i < tabs.size(); i++) {
                if (TabInfo.getView(tabs.get(i)) == v) {
                    fragment = TabInfo.getFragment(tabs.get(i));
                    break;
                }
            }
            int tabId = i;
            if (shouldInterceptTabSelect(tabId, fragment)) {
                return;
            }
            onTabPreSelect(tabId);
            // A tab with a fragment is either reselected or switched to; one without goes through
            // selectTab, which creates the fragment first.
            if (fragment != null) {
                if (currentFragment == fragment) {
                    // onRecycleTab runs on every reselect, and a tap within 200 ms of the recorded
                    // time also calls onTabDestroyed. Taps at 1000 and 1150 ms differ by 150, so
                    // the second one calls onTabDestroyed and leaves lastClickTime at 1000; a
                    // third at 1300 differs by 300 and only records 1300.
                    currentFragment.onRecycleTab();
                    // 200ms内再次点击当前选项卡
                    if (Math.abs(System.currentTimeMillis() - lastClickTime) < 200) {
                        currentFragment.onTabDestroyed();
                    } else {
                        lastClickTime = System.currentTimeMillis();
                    }
                } else {
                    switchFragment(fragment);
                    currentFragment.onPrepareTab();
                }
            } else {
                selectTab(tabId);
            }
        }

    };


    /**
     * Initializes tabs on first use, returns false for ids outside 0 to size()-1 or when the tab
     * is already current, and true after a switch.
     */
    public boolean selectTab(int tabId) {
        if (!initialized) {
            initTabs();
        }
        if (tabId < 0 || tabId >= tabs.size()) {
            return false;
        }

        initTabFragment(tabId);
        return switchFragment(TabInfo.getFragment(tabs.get(tabId)));
    }


    /**
     * Walks every tab to set selected state and call its listener, so exactly the tabs owning this
     * fragment end up selected. If no tab owns it, currentIndex keeps its old value.
     */
    public final boolean switchFragment(final BaseTabOptionFragment fragment) {
        if (fragment == currentFragment) {
            return false;
        }

        for (int i = 0; i < tabs.size(); i++) {
            View tabView = TabInfo.getView(tabs.get(i));
            TabStateListener lis = TabInfo.getListener(tabs.get(i));
            if (fragment == TabInfo.getFragment(tabs.get(i))) {
                if (tabView != null) {
                    tabView.setSelected(true);
                }
                if (lis != null) {
                    lis.onSelected(tabView);
                }
                currentIndex = i;
            } else {
                if (tabView != null) {
                    tabView.setSelected(false);
                }
                if (lis != null) {
                    lis.onUnselected(tabView);
                }
            }
        }


        FragmentManager fm =  getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        // currentFragment is replaced before the commit, so onTabSelected receives the new
        // fragment.
        BaseTabOptionFragment oldFragment = currentFragment;
        currentFragment = fragment;
        if (oldFragment != null) {
            oldFragment.onTabHidden();
            trans.hide(oldFragment);
            oldFragment.setToolbarReady(false);
        }
        // showTab is only called once the fragment's activity is created; otherwise the fragment
        // is only made visible by the transaction.
        if (fragment.isActivityCreated()) {
            fragment.showTab();
        }
        VdsAgent.onFragmentShow(trans, currentFragment, trans.show(currentFragment));
        fragment.setToolbarReady(true);
        trans.commitAllowingStateLoss();
        onTabSelected(currentIndex, currentFragment);
        return true;
    }


    @Override
    public void onBackPressed() {

        // Back is swallowed while the current fragment is created and preload-enabled; otherwise
        // default handling applies.
        if (currentFragment != null && currentFragment.isActivityCreated()
                && currentFragment.isPreloadEnabled()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * 构建选项卡按钮。返回的数组是TabInfo类型的数组。
     *
     * @return 选项卡按钮信息
     */
    public abstract TabInfo[] createTabs();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Removing the key under which the support fragment manager saves fragments, before
            // super.onCreate, keeps old tab fragments from being recreated alongside the ones
            // rebuilt from createTabs.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        addTabs(createTabs());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drops fragment state on save as well, so a restore never finds it.
        outState.remove("android:support:fragments");
    }

    @Override
    public void onDestroy() {
        // Removes each created fragment in its own transaction, then clears tabs so no entry keeps
        // its view or fragment.
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo info = tabs.get(i);
            if (info != null) {
                if (TabInfo.getFragment(info) != null) {
                    FragmentManager fm =getSupportFragmentManager();
                    FragmentTransaction ta = fm.beginTransaction();
                    ta.remove(TabInfo.getFragment(info));
                    ta.commitAllowingStateLoss();
                }
            }
        }
        tabs.clear();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the tab again only if the fragment reports it is not user-visible; this pairs with
        // onTabHidden in onPause.
        if (currentFragment != null && currentFragment.isActivityCreated() &&
                !currentFragment.isUserVisible()) {
            currentFragment.showTab();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (currentFragment != null && currentFragment.isActivityCreated()) {
            currentFragment.onTabHidden();
        }
    }


    /**
     * Describes one tab: the fragment class and its arguments, the id of its view in tabwidget (-1
     * for none), the preload flag and an optional listener. The activity fills in the view and the
     * fragment, and the static accessors read and write these fields.
     */
    public static final class TabInfo implements Cloneable {
        public Class<? extends BaseTabOptionFragment> fragmentClass;
        public int viewId;
        public Bundle args;
        public View view;
        public BaseTabOptionFragment fragment;
        public boolean preload = false;
        public TabStateListener listener = null;

        public TabInfo(final Class<? extends BaseTabOptionFragment> fragmentClass,
                final int viewId, final Bundle args) {
            this.fragmentClass = fragmentClass;
            this.viewId = viewId;
            this.args = args;
        }

        public TabInfo(final Class<? extends BaseTabOptionFragment> fragmentClass, final int viewId,
                final Bundle args, boolean preload) {
            this.fragmentClass = fragmentClass;
            this.viewId = viewId;
            this.args = args;
            this.preload = preload;
        }

        @Override
        public TabInfo clone() {
            // Copies the configuration, view and listener but not the fragment, so each stored
            // entry creates its own fragment; the args Bundle is the same reference.
            TabInfo other = new TabInfo(fragmentClass, viewId, args, preload);
            other.view = view;
            other.listener = listener;
            return other;
        }

        public static View getView(TabInfo tabInfo) {
            return tabInfo.view;
        }

        public static View setView(TabInfo tabInfo, View view) {
            tabInfo.view = view;
            return tabInfo.view;
        }

        public static BaseTabOptionFragment getFragment(TabInfo tabInfo) {
            return tabInfo.fragment;
        }

        public static BaseTabOptionFragment setFragment(TabInfo tabInfo, BaseTabOptionFragment fragment) {
            tabInfo.fragment = fragment;
            return tabInfo.fragment;
        }

        public static int getViewId(TabInfo tabInfo) {
            return tabInfo.viewId;
        }

        public static boolean isPreload(TabInfo tabInfo) {
            return tabInfo.preload;
        }

        public static TabStateListener getListener(TabInfo tabInfo) {
            return tabInfo.listener;
        }

        public static Class getFragmentClass(TabInfo tabInfo) {
            return tabInfo.fragmentClass;
        }

        public static Bundle getArgs(TabInfo tabInfo) {
            return tabInfo.args;
        }
    }
}
