/*
 * Base fragment that loads data lazily, caches its root view and id lookups, and buffers activity
 * results until the activity exists. onCreate obtains the ViewModel and resets the caches, and
 * onCreateView reuses or inflates the root, runs initView and raises the readiness flags. A load
 * runs once, when the view is created and ready, the fragment is visible and nothing has loaded
 * yet. It is triggered from setUserVisibleHint or from onActivityCreated, which runs it inline or
 * posts it to TaskQueue. onDestroyView cancels queued TaskQueue work and drops the cached views.
 */
package com.zenmerex.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galravan.mdlog.MDLog;

import app.list.BaseResultViewModel;
import app.common.util.thread.TaskQueue;

import java.lang.ref.WeakReference;

/**
 * Description：视图层Fragment的父类，支持懒加载 <br />
 */
public abstract class BaseFragment<T extends BaseResultViewModel> extends Fragment {
    /**
     * Stays null if creation in onCreate fails; the cast is unchecked, so a class that does not
     * match T fails only where viewModel is used as T.
     */
    public T viewModel;
    // 是否已经加载过数据
    public boolean dataLoaded = false;
    // 视图是否已创建
    public boolean viewCreated = false;

    /**
     * Without a listener the result is dropped.
     */
    public void dispatchResult(int requestCode, int resultCode, Intent data){
        if (resultListener != null){
            resultListener.dispatchResult(requestCode, resultCode, data);
        }
    }

    // 初始化视图
    public abstract void initView(View view);

    // 获取fragment的布局
    public abstract int getLayoutId();

    public boolean isPreloadEnabled() {
        return false;
    }

    // 视图是否已初始化完成
    public boolean viewReady = false;

    // 是否在onActivityCreated中通过主线程队列进行加载
    public boolean shouldLoadOnCreate() {
        // true makes onActivityCreated post the load through TaskQueue instead of running it
        // inline.
        return true;
    }
    // 判断
    public boolean shouldLazyLoad() {
        // All four must hold: for example, a visible fragment whose view was destroyed has
        // viewReady false and does not load.
        return  viewCreated && !dataLoaded && getUserVisibleHint() && viewReady;
    }
    // 懒加载
    public void lazyLoad() {
        loadData();
    }

    // viewCache可以缓存的view，以id为key
    public SparseArray<WeakReference<View>> viewCache = null;

    // 弱引用（缓存复用）
    @Nullable
    public <T extends View> T findCachedView(@IdRes int id) {
        // Tries the cache first, and if the entry is absent or its weak reference was cleared, it
        // searches the root view, which getContentView may inflate on demand.
        View view = null;
        if (viewCache.get(id) != null){
            view = viewCache.get(id).get();
        }
        if (view == null) {
            view = getContentView() == null ? null : getContentView().findViewById(id);
            if (view != null) {
                // Only successful lookups are cached, so a missing id is searched again on every
                // call.
                viewCache.put(id, new WeakReference<>(view));
            }
        }
        // Unchecked cast: a wrong view type fails at the caller's assignment.
        return (T) view;
    }

    // the same lookup, under the name that most subclasses use
    @Nullable
    public <T extends View> T findViewById(@IdRes int id) {
        // Routes every id lookup in subclasses through the weak cache.
        return findCachedView(id);
    }

    /**
     * Shared by getContentView and onCreateView so both hand out the same root while it is still
     * referenced.
     */
    public WeakReference<View> cachedView = null;
    // fragment的根视图
    public View getContentView() {
        // With no live root, this inflates the layout without a parent and caches it; onCreateView
        // later reuses that instance. It returns null when there is no activity.
        if (cachedView == null || (cachedView.get() == null)) {
            if (getActivity() == null) {
                return null;
            }
            View viewGroup = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null, false);
            cachedView = new WeakReference<>(viewGroup);
            return viewGroup;
        }
        return cachedView.get();
    }

    // ViewModel的类型
    public Class<? extends BaseResultViewModel> getViewModelClass() {
        // Subclasses override this to return the class matching T.
        return BaseResultViewModel.class;
    }
    // 加载数据
    public abstract void loadData();
    // 返回键: true when the fragment handled it
    public boolean onBackPressed() { return false; }

    // 标识是否activity创建
    public boolean activityCreated = false;
    // 判断activity是否创建出来了
    public boolean isActivityCreated(){
        // True from onActivityCreated until onDetach; onActivityResult uses it to choose between
        // dispatching and buffering.
        return activityCreated;
    }

    // 标识是否加载数据
    public boolean isDataLoaded(){
        return dataLoaded;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers a load; hiding again does not reset dataLoaded.
        if (getUserVisibleHint()){
            loadIfVisible();
        }
    }

    // 如果是可以展示的话
    public final void loadIfVisible() {
        if (shouldLazyLoad()) {
            lazyLoad();
            // Marked after lazyLoad returns, so if loadData throws, dataLoaded stays false and a
            // later call retries.
            markDataLoaded();
        }
    }

    // 设置是否加载数据
    public void markDataLoaded() {
        dataLoaded = true;
    }
    public Toolbar toolbar;

    public interface ActivityResultListener{
        // 传递结果
        void dispatchResult(int requestCode, int returnCode, Intent data);
    }

    public ActivityResultListener resultListener;
    /**
     * Replaces any previous listener; null disables result dispatch.
     */
    public void setResultListener(ActivityResultListener resultListener){
        this.resultListener = resultListener;
    }

    // 权限确认interface
    public interface PermissionResultListener{
        void onRequestPermissionsResult(int requestCode,@NonNull  String[] permissions,
                                               @NonNull int[] grantResults);
    }

    // 权限接口的引用
    public PermissionResultListener permissionListener;

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider scopes the ViewModel to this fragment, and failures are logged instead
        // of thrown.
        try {
            // If this fails the exception is logged and viewModel may stay null.
            viewModel = (T) new ViewModelProvider(this).get(getViewModelClass());
        } catch (Exception e){
            Log.e("mmframework", "failed to create view model " + getViewModelClass(), e);
        }
        // A fresh cache and a cleared root make the next onCreateView inflate anew.
        viewCache = new SparseArray<>();
        cachedView = null;
        activityCreated = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView;
        // The root may already exist if getContentView inflated it earlier, for example through
        // findViewById; that root was inflated without a parent.
        if (cachedView != null && cachedView.get() != null) {
            contentView = cachedView.get();
        } else {
            contentView = inflater.inflate(getLayoutId(), container, false);
            cachedView = new WeakReference<>(contentView);
        }
        // viewCreated is set before initView and viewReady after, so a visibility change during
        // initView cannot start a load early.
        viewCreated = true;
        initView(contentView);
        viewReady = true;
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancels TaskQueue work registered under this fragment's hashCode before the view is torn
        // down.
        TaskQueue.cancel(this.hashCode());
        super.onDestroyView();
        viewReady = false;
        // Clearing both caches makes later lookups miss and the next onCreateView inflate a new
        // root.
        if (cachedView != null){
            cachedView.clear();
        }
        cachedView = null;
        viewCache.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, incoming results are buffered again until the next onActivityCreated.
        activityCreated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without a listener the permission result is dropped after super handles it.
        if (permissionListener != null){
            permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 标识activity已创建
        activityCreated = true;
        // The buffered result is delivered before any load starts, and the flag is then cleared so
        // it is delivered only once.
        if (pendingActivityResult) {
            dispatchResult(requestCode, resultCode, resultData);
            pendingActivityResult = false;
        }
        if (shouldLoadOnCreate()){
            TaskQueue.post(new Runnable() {
                @Override
                public void run() {
                    // 直接请求加载就可以了
                    if (shouldLazyLoad()) {
                        lazyLoad();
                        markDataLoaded();
                    }
                }
            });
        } else if (shouldLazyLoad()) {
            lazyLoad();
            markDataLoaded();
        }
    }

    /**
     * Holds a single pending result, so a second result arriving before onActivityCreated
     * overwrites the first.
     */
    public boolean pendingActivityResult = false;// 将其缓存，并在onActivityCreated中统一分发
    public int requestCode;
    public int resultCode;
    public Intent resultData;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The method is final, so subclasses receive results only through ActivityResultListener.
        if (activityCreated) {
            // activity已创建，直接分发
            dispatchResult(requestCode, resultCode, data);
        } else {
            // 缓存结果
            MDLog.w("mmframework", "requestCode=" + requestCode + ", resultCode=" + resultCode + ", fragment not created");
            pendingActivityResult = true;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.resultData = data;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
