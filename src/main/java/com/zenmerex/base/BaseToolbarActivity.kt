/*
 * Activity base: every setContentView overload then adds a toolbar built from getToolbarConfig to
 * the content frame. Registered ActivityCallBack objects receive activity results and state save
 * and restore events in registration order. It owns a main coroutine scope and two dialogs torn
 * down in onDestroy, tracks window focus, and passes pause and resume on to the current tab
 * fragment.
 */
package com.zenmerex.base

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import java.util.concurrent.CopyOnWriteArrayList

open class BaseToolbarActivity : AppCompatActivity(), Toolbar.OnMenuItemClickListener {

    /**
     * True until the first onWindowFocusChanged reports otherwise.
     */
    private var isWindowFocused = true

    open fun setWindowFocused(windowFocused: Boolean) {
        isWindowFocused = windowFocused
    }

    /**
     * Only onResult is open; onRestore and onSave cannot be overridden, so they stay empty.
     */
    abstract class ActivityCallBack {
        fun onRestore(savedInstanceState: Bundle) {}
        fun onSave(outState: Bundle) {}
        open fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    }

    private var toolbar: Toolbar? = null

    @JvmField protected val scope = MainScope()

    /**
     * Copy-on-write lets a callback add or remove callbacks during dispatch, since each forEach
     * walks a snapshot; null entries are skipped.
     */
    private val methodCallBackStore = CopyOnWriteArrayList<ActivityCallBack?>()

    private var progressDialog: ProgressDialog? = null

    private var loadingDialog: Dialog? = null

    fun addCallBack(callBack: ActivityCallBack) {
        methodCallBackStore.add(callBack)
    }

    fun getCurrentTabFragment(): BaseTabOptionFragment<*>? {
        return null
    }

    /**
     * Each overload adds the toolbar only after the content exists, because inflateToolbar reads
     * the content frame's first child.
     */
    override fun setContentView(view: View) {
        super.setContentView(view)
        initToolbar()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initToolbar()
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(view, params)
        initToolbar()
    }

    fun getScope(): CoroutineScope {
        return scope
    }

    open fun isWindowFocused(): Boolean {
        return isWindowFocused
    }

    /**
     * Identity hash of this activity.
     */
    fun getHashId(): Int {
        return this.hashCode()
    }

    fun getToolbar(): Toolbar? {
        return toolbar
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return false
    }

    /**
     * Default titled toolbar; a config whose layoutRes is -1 makes inflateToolbar add nothing.
     */
    open fun getToolbarConfig(): BaseToolbar {
        return CustomToolbar(title = title.toString())
    }

    fun initToolbar() {
        inflateToolbar()
    }

    fun inflateToolbar() {
        val config = getToolbarConfig()
        if (config.layoutRes == -1) {
            return
        }
        val contentFrameLayout = findViewById<ViewGroup>(android.R.id.content)
        // LINEAR pushes the content down by dp_44, the same height the toolbar is added with
        // below, so the two do not overlap.
        if (config.layoutType == BaseToolbar.LayoutType.LINEAR) {
            (contentFrameLayout.getChildAt(0)
                    .layoutParams as ViewGroup.MarginLayoutParams).topMargin = resources.getDimensionPixelOffset(
                    R.dimen.dp_44)
        }
        val toolbar = LayoutInflater.from(this)
                .inflate(config.layoutRes, contentFrameLayout, false)
        contentFrameLayout.addView(toolbar, ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelOffset(R.dimen.dp_44))
        val toolbarContainer = toolbar as ViewGroup
        // Null when the inflated root is not a Toolbar; getToolbar then returns null although the
        // view is shown.
        this.toolbar = toolbar as? Toolbar

        config.bindToolbar(toolbarContainer)

        // RELATIVE offsets the toolbar itself by the config's toolbarHeight instead of moving the
        // content.
        if (config.layoutType == BaseToolbar.LayoutType.RELATIVE) {
            val containerLayoutParams = toolbarContainer.layoutParams
            (containerLayoutParams as ViewGroup.MarginLayoutParams).topMargin = config.toolbarHeight
        }
    }

    fun removeCallBack(callBack: ActivityCallBack) {
        methodCallBackStore.remove(callBack)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        methodCallBackStore.forEach { it?.onResult(requestCode, resultCode, data) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        methodCallBackStore.forEach { it?.onSave(outState) }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        methodCallBackStore.forEach { it?.onRestore(savedInstanceState) }
    }

    /**
     * Dialogs close before the scope is cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelProgressDialog()
        dismissLoadingDialog()
        // Cancelled last, after the dialogs are closed.
        scope.cancel()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        setWindowFocused(hasFocus)
    }

    fun cancelProgressDialog() {
        progressDialog?.cancel()
    }

    fun dismissLoadingDialog() {
        // Clearing the reference makes a second call do nothing; progressDialog keeps its
        // reference after cancel.
        loadingDialog?.run {
            dismiss()
            loadingDialog = null
        }
    }


    override fun onPause() {
        super.onPause()
        // Tab pause and resume follow the activity's own, through whatever getCurrentTabFragment
        // returns.
        getCurrentTabFragment()?.pauseTab()
    }

    override fun onResume() {
        super.onResume()
        getCurrentTabFragment()?.resumeTab()
    }
}
