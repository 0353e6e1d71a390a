/*
 * Tab fragment base whose visibility is driven by its host: showTab inflates the toolbar menu and
 * calls resumeTab, and onTabHidden calls pauseTab, with the resume and pause callbacks notifying
 * the owner each time. Data loads once, through whichever runs first: the first onResume,
 * setUserVisibleHint(true), or onActivityCreated for subclasses that do not load on create. The
 * flags below keep repeated show, hide and resume calls idempotent.
 */
package com.zenmerex.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import app.list.BaseListViewModel
import app.list.BaseResultViewModel
import app.ui.tab.TabItem
import com.galravan.mdlog.MDLog

abstract class BaseTabOptionFragment<E : BaseResultViewModel<*>> : BaseFragment<E>() {

    /**
     * resumeTab and pauseTab always set these two opposite; showTab returns early while resumed
     * and onTabHidden while paused, so repeated calls do nothing.
     */
    private var resumed = false
    private var paused = false
    // 标记首屏是否已经调用过onResume
    private var loadedOnResume = false

    private var toolbarReady = false

    /**
     * Set in onCreateView; until then setToolbarReady ignores its argument, so toolbarReady cannot
     * become true before the view exists.
     */
    private var viewCreated2 = false

    @JvmField
    var menuResource = 0

    /**
     * The first resumeTab calls onFirstTabResume, every later one onTabResume.
     */
    private var firstResume = true

    /**
     * While set, showTab returns without resuming; under a BaseScrollTabGroupFragment the flag
     * stays, elsewhere the first showTab clears it, so the next one goes through.
     */
    @JvmField
    var pendingTabInit = false
    private var menuHelper: TabItem? = null

    private var resumeCallback: ((BaseTabOptionFragment<*>) -> Unit)? = null
    private var pauseCallback: ((BaseTabOptionFragment<*>) -> Unit)? = null

    private var userVisible = false

    /**
     * Lookup order: the cached toolbar, this fragment's getToolbar(), the parent tab fragment's
     * getToolbar(), then a BaseToolbarActivity host's toolbar; otherwise null.
     */
    val effectiveToolbar: Toolbar?
        get() {
            if (toolbar == null) {
                toolbar = getToolbar()
            }
            if (toolbar != null) {
                return toolbar
            } else {
                val parantFragment = parentFragment
                return if (parantFragment is BaseTabOptionFragment<*>) {
                    parantFragment.getToolbar()
                } else {
                    if (activity is BaseToolbarActivity) {
                        (activity as BaseToolbarActivity).getToolbar()
                    } else {
                        null
                    }
                }
            }
        }

    fun getResumeCallback(): ((BaseTabOptionFragment<*>) -> Unit)? {
        return resumeCallback
    }

    fun isUserVisible(): Boolean {
        return userVisible
    }

    open fun pauseTab() {
        resumed = false
        paused = true
        pauseCallback?.invoke(this)
    }

    open fun resumeTab() {
        resumed = true
        paused = false
        if (firstResume) {
            onFirstTabResume()
            firstResume = false
        } else {
            onTabResume()
        }
        resumeCallback?.invoke(this)
    }

    fun setUserVisible(userVisible: Boolean) {
        this.userVisible = userVisible
    }

    fun setPauseCallback(pauseCallback: ((BaseTabOptionFragment<*>) -> Unit)?) {
        this.pauseCallback = pauseCallback
    }

    fun setResumeCallback(resumeCallback: ((BaseTabOptionFragment<*>) -> Unit)?) {
        this.resumeCallback = resumeCallback
    }

    fun setToolbarReady(toolbarReady: Boolean) {
        if (this.viewCreated2) {
            this.toolbarReady = toolbarReady
        }
    }

    /**
     * Requires visibility too; onResume calls super.shouldLazyLoad() directly, so the first resume
     * loads without the userVisible check.
     */
    override fun shouldLazyLoad(): Boolean {
        return super.shouldLazyLoad() && userVisible
    }

    override fun getViewModelClass(): Class<out BaseResultViewModel<*>> {
        return BaseListViewModel::class.java
    }

    /**
     * Only the change to visible matters: load and show if a lazy load is due, otherwise show a
     * tab that already has data and is marked visible.
     */
    override fun setUserVisibleHint(isUserVisibleHint: Boolean) {
        super.setUserVisibleHint(isUserVisibleHint)
        if (userVisibleHint) {
            if (shouldLazyLoad()) {
                loadData()
                markDataLoaded()
                showTab()
            } else {
                if (isDataLoaded() && userVisible) {
                    showTab()
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loads here only for subclasses returning false from shouldLoadOnCreate; markDataLoaded
        // keeps this from repeating.
        if (!shouldLoadOnCreate() && !isDataLoaded()) {
            loadData()
            markDataLoaded()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        viewCreated2 = true
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Only the first onResume runs this; later resumes rely on the host calling showTab.
        if (!loadedOnResume) {
            if (super.shouldLazyLoad()) {
                loadData()
                markDataLoaded()
                showTab()
            } else {
                if (isDataLoaded() && userVisible) {
                    showTab()
                }
            }
            loadedOnResume = true
        }
    }

    /**
     * Values of 0 or below mean no menu; showTab then clears the toolbar menu.
     */
    open fun getMenuResId(): Int {
        return -1
    }

    open fun getMenuListener(): Toolbar.OnMenuItemClickListener? {
        return null
    }

    /**
     * userVisible is cleared before the activity check, so a tab hidden before its activity exists
     * is still marked invisible.
     */
    fun onTabHidden() {
        if (paused) {
            return
        }
        userVisible = false
        if (!isActivityCreated()) {
            return
        }
        pauseTab()
    }

    fun showTab() {
        if (resumed) {
            return
        }
        if (pendingTabInit) {
            if (parentFragment is BaseScrollTabGroupFragment) {
                return
            } else {
                pendingTabInit = false
                return
            }
        }
        if (isActivityCreated()) {
            userVisible = true
            if (!toolbarReady) {
                val toolbar = effectiveToolbar
                if (toolbar != null) {
                    var menuResource = getMenuResId()
                    var listener = getMenuListener()
                    // A group fragment with no menu borrows its current child's; e.g. group -1,
                    // child a menu id, so the child's menu and listener go on the toolbar.
                    if (menuResource < 0 && this is BaseScrollTabGroupFragment) {
                        val tabOptionFragment = getCurrentFragment()
                        if (tabOptionFragment != null) {
                            menuResource = tabOptionFragment.getMenuResId()
                            listener = tabOptionFragment.getMenuListener()
                        }
                    }
                    if (menuResource > 0) {
                        // Inflation failures are logged and do not stop the tab from resuming
                        // below.
                        try {
                            toolbar.menu.clear()
                            toolbar.inflateMenu(menuResource)
                            toolbar.setOnMenuItemClickListener(listener)
                            onMenuInflated()
                        } catch (e: Exception) {
                            MDLog.printErrStackTrace("commonutil", e)
                        }
                    } else {
                        toolbar.menu.clear()
                    }
                }
            }
        }
        // Resumes even without a toolbar; setToolbarReady(true) then skips menu setup on later
        // shows once the view was created.
        resumeTab()
        setToolbarReady(true)
    }

    fun onPrepareTab() {}

    open fun onTabResume() {}

    fun onMenuInflated() {}

    fun onFirstTabResume() {}

    fun onTabDestroyed() {}

    fun onRecycleTab() {}

}
