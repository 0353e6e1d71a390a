/*
 * Base for dialog fragments that supply their own content and share theme choice, cancel reporting
 * and listener lookup. onCreateView lets the subclass's buildContent set a custom view on a
 * ContentViewBuilder, whose createView wraps it in the common dialog layout. onCreateDialog picks
 * a light or dark SDL style from the fragment theme, the host theme and force flags in the
 * arguments. onCancel reports the request code, fixed in onActivityCreated, to each
 * PageSelectListener that getListeners finds. The coroutine scope lives until onDetach.
 */
package com.zenmerex.base.dialog.core

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.ui.callback.PageSelectListener
import com.zenmerex.base.dialog.core.DialogBuilder as FragmentDialogBuilder
import com.zenmerex.base.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import java.util.ArrayList
import java.util.Collections

abstract class BaseDialogFragment: DialogFragment(), DialogInterface.OnShowListener {
    /**
     * Stays 0 when there is neither a target fragment nor arguments, or when the arguments lack
     * request_code.
     */
    private var requestCode: Int = 0
    protected abstract fun buildContent(builder: ContentViewBuilder): ContentViewBuilder

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A target fragment's request code wins over the one stored in the arguments.
        if (targetFragment != null) {
            requestCode = targetRequestCode
        } else if (arguments != null) {
            requestCode = arguments!!.getInt("request_code", 0)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        // Back press or an outside touch cancels; the target fragment and host activity, when they
        // implement PageSelectListener, each get onPageSelected with the request code.
        for (listener in dialogListeners) {
            listener.onPageSelected(requestCode)
        }
    }


    @StyleRes
    private fun resolveThemeResId(): Int {
        // An explicit style set on the fragment overrides the host theme and both force flags.
        if (theme != 0) {
            return theme
        }

        var isLight = isLightTheme

        // The dark flag is checked first, so when both flags are true the dialog is dark. Example:
        // light host with FORCE_DARK_THEME true gives SDL_Dark_Dialog.
        if (arguments != null) {
            if (arguments!!.getBoolean(FragmentDialogBuilder.FORCE_DARK_THEME)) {
                isLight = false
            } else if (arguments!!.getBoolean(FragmentDialogBuilder.FORCE_LIGHT_THEME)) {
                isLight = true
            }
        }

        return if (isLight) R.style.SDL_Dialog else R.style.SDL_Dark_Dialog
    }

    private val isLightTheme: Boolean
        get() {
            // Resolves isLightTheme in the activity theme, then reads the same attribute from the
            // resource that lookup returned; a missing attribute counts as dark, and any
            // RuntimeException, such as no attached activity, counts as light.
            return try {
                val temp = TypedValue()

                requireActivity().theme.resolveAttribute(R.attr.isLightTheme, temp, true)
                val themeTA =
                    requireActivity().obtainStyledAttributes(temp.data, intArrayOf(R.attr.isLightTheme))
                val isLightTheme = themeTA.getBoolean(0, false)
                themeTA.recycle()
                isLightTheme
            } catch (ignored: RuntimeException) {
                true
            }
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val resolvedTheme = resolveThemeResId()
        val dialog = Dialog(requireActivity(), resolvedTheme)

        if (arguments != null) {
            // Without arguments the dialog keeps its default outside-touch behaviour; with
            // arguments, a missing cancelable_oto key means false.
            dialog.setCanceledOnTouchOutside(
                arguments!!.getBoolean(
                    "cancelable_oto"
                )
            )
        }

        dialog.setOnShowListener(this)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // buildContent runs before createView, so the custom view it sets is the one placed into
        // the layout.
        val builder = buildContent(ContentViewBuilder(activity, inflater, container))
        return builder.createView()
    }

    override fun onDestroyView() {
        // For a retained instance, clears the dismiss message so destroying the view does not send
        // a dismiss callback from the dialog.
        if (dialog != null && retainInstance) {
            dialog!!.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // The scope is created once per instance; after cancel it accepts no new work, so
        // coroutines launched in it end at detach.
        scope.cancel()
    }

    override fun onShow(dialog: DialogInterface) {
        view
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Keeps the same fragment from being added a second time, which the fragment manager would
        // reject.
        if (isAdded) return
        super.show(manager, tag)
    }

    /**
     * Skips the isAdded check and commits even after the host saved its state; such a commit can
     * be lost if that state is later restored.
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        val fragmentTransaction = manager.beginTransaction()
        fragmentTransaction.add(this, tag)
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return super.show(transaction, tag)
    }

    private val dialogListeners: List<PageSelectListener>
        get() = getListeners(PageSelectListener::class.java)

    protected fun <T> getListeners(listenerInterface: Class<T>): List<T> {
        val targetFragment = targetFragment
        val listeners = ArrayList<T>(2)
        // The unchecked cast is backed by isAssignableFrom; the list holds at most two entries,
        // target fragment first, and cannot be modified.
        if (targetFragment != null && listenerInterface.isAssignableFrom(targetFragment.javaClass)) {
            listeners.add(targetFragment as T)
        }
        if (activity != null && listenerInterface.isAssignableFrom(requireActivity().javaClass)) {
            listeners.add(requireActivity() as T)
        }
        return Collections.unmodifiableList(listeners)
    }

    class ContentViewBuilder internal constructor(
        context: Context?,
        private val inflater: LayoutInflater, private val container: ViewGroup?
    ) {
        private var customView: View? = null

        fun createView(): View {
            // Inflated against the container for its layout params but not attached; if the layout
            // has no sdl_custom frame, the custom view is not added.
            val layout = inflater.inflate(R.layout.common_dialog, container, false) as LinearLayout
            val sdlContainer: FrameLayout? = layout.findViewById(R.id.sdl_custom)
            if (sdlContainer != null) {
                sdlContainer.addView(customView)
            }
            return layout
        }

        fun setCustomView(customView: View): ContentViewBuilder {
            this.customView = customView
            return this
        }
    }

    open val scope: CoroutineScope = MainScope()

}
