/*
 * Bottom-anchored dialog base: on every resume it clears the decor padding and makes the window
 * full width and content height, pinned to the bottom with a bottom-to-top animation. showSafely
 * and dismiss swallow any exception, so callers may use them without checking fragment state. The
 * coroutine scope is cancelled in onDetach, so work launched there ends with the fragment.
 */
package com.zenmerex.base

import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.StatelessDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

open class BaseDialogFragment : StatelessDialogFragment() {
    override fun getTheme(): Int {
        return R.style.BaseDialogStyle
    }

    /**
     * Shared with callers through getScope; once onDetach cancels it, nothing launched on it
     * afterwards will run.
     */
    @JvmField protected val scope = MainScope()

    fun getScope(): CoroutineScope {
        return scope
    }

    override fun dismiss() {
        try {
            super.dismiss()
        }catch (e: Exception){

        }
    }

    /**
     * The state-loss variant does not throw after state is saved; this is returned even when
     * showing failed.
     */
    open fun showSafely(manager: FragmentManager, tag: String) : BaseDialogFragment {
        try {
            showAllowingStateLoss(manager, tag)
        } catch (ignore: Exception) {
        }
        return this
    }

    override fun onDetach() {
        super.onDetach()
        scope.cancel()
    }
    override fun onResume() {
        super.onResume()
        val dialog = dialog
        val window = dialog?.window
        val decorView = window?.decorView
        decorView?.setPadding(0, 0, 0, 0)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.BottomToTopAnim
        window?.attributes = params
    }
}
