/*
 * Shows a one-time full-screen guide dialog whose only interaction is a tap anywhere on its root
 * layout. Callers use showIfNeeded, which reads a boolean from the default MMKV store. If the flag
 * is unset, it builds the fragment through Builder and shows it under a fixed tag, unless a
 * fragment with that tag is already attached. During view creation the window is made not
 * focusable, and an OnShowListener restores focus and switches to full screen once the dialog
 * appears. Only the tap writes the flag, so a dialog closed any other way leaves it unset and the
 * guide is offered again on the next call.
 */
package com.zenmerex.discover.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.util.ResourceUtils
import app.util.StatusBarUtils
import com.zenmerex.base.dialog.core.DialogBuilder
import com.example.discover.R
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.tencent.mmkv.MMKV

class MeteorCloudCollectGuideDialogFragment : BaseDialogFragment() {

    override fun buildContent(contentViewBuilder: BaseDialogFragment.ContentViewBuilder): BaseDialogFragment.ContentViewBuilder {
        // Inflated without a parent, so the root's XML layout params are not applied; the window
        // size set in onStart decides how far the content extends.
        val view = LayoutInflater.from(activity).inflate(getLayoutId(), null)
        contentViewBuilder?.setCustomView(view)
        return contentViewBuilder!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Creates the dialog on the host activity with the SDL_DialogNoDimStyle theme.
        return activity?.let { Dialog(it, R.style.SDL_DialogNoDimStyle) }!!
    }

    override fun onStart() {
        super.onStart()
        // Runs on each start, after the dialog exists; a transparent background plus MATCH_PARENT
        // width and height let the custom layout cover the whole screen.
        val window = dialog?.window
        window?.let {
            window.setBackgroundDrawable(ResourceUtils.getDrawable(R.color.transparent))
            val params = window.attributes
            params.gravity = Gravity.CENTER
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // DialogFragment shows its dialog only in onStart, so setupWindow here attaches the
        // OnShowListener before onShow can fire.
        setupWindow()
        setupCloseListener()
    }

    /**
     * Adds no arguments of its own; build and configure just return this builder.
     */
    class Builder(context: Context, fm: FragmentManager, fragmentClass: Class<out DialogFragment?>) :
        DialogBuilder(context, fm, fragmentClass) {

        override fun buildArguments(): Bundle {
            return Bundle();
        }

        override fun build(): DialogBuilder {
            return configure()
        }

        fun configure(): Builder {
            return this
        }
    }

    /**
     * The isAdded check skips a fragment that is no longer attached; dismissAllowingStateLoss
     * avoids the exception a plain dismiss throws after state has been saved.
     */
    fun dismissSafely() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    fun getLayoutId(): Int {
        return R.layout.cloud_collect_guide_layout;
    }

    /**
     * Keeps the dialog's window so that, once the dialog is shown, it can make the window
     * focusable again and put it in full-screen mode.
     */
    private class WindowShowListener constructor(private val window: Window) :
        DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            StatusBarUtils.setFullScreen(window)
        }

    }

    fun setupWindow() {
        dialog?.let { dialog ->
            dialog.window?.let {
                // The window stays not focusable until the dialog is shown
                it.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                dialog.setOnShowListener(WindowShowListener(it))
            }
        }
    }

    fun setupCloseListener() {
        requireView().findViewById<ConstraintLayout>(R.id.cloud_collect_root)
            .setOnClickListener(object : View.OnClickListener {
                @Instrumented
                override fun onClick(v: View) {
                    VdsAgent.onClick(this, v)
                    // Records the guide as seen before dismissing, so later showIfNeeded calls
                    // return early.
                    MMKV.defaultMMKV().encode(CLOUD_COLLECT_GUIDE_KEY, true)
                    dismissSafely()
                }
            })
    }

    companion object {

        fun createDialog(context: Context, fm: FragmentManager): Builder {
            return Builder(
                context,
                fm,
                MeteorCloudCollectGuideDialogFragment::class.java
            )
        }

        fun showIfNeeded(activity: FragmentActivity?) {
            val isShown = isGuideShown(CLOUD_COLLECT_GUIDE_KEY)
            if (isShown) {
                return
            } else {
                show(activity)
            }
        }

        fun isGuideShown(qrKey: String): Boolean {
            // Defaults to false when the key has never been written, so the guide shows until the
            // tap stores true.
            return MMKV.defaultMMKV().decodeBool(qrKey, false)
        }

        fun show(activity: FragmentActivity?) {
            // showWithTag checks this fixed tag, so repeated calls while the dialog is attached
            // add no second copy.
            val tag = "MeteorCollectNoviceGuideDialogFragment"
            activity?.let {
                showWithTag(it, tag)
            }
        }

        fun showWithTag(activity: FragmentActivity, tag: String) {
            val fm: FragmentManager? = activity.supportFragmentManager
            if (fm != null) {
                // A new dialog is created and shown only when no fragment already carries this
                // tag.
                if (fm.findFragmentByTag(tag) == null) {
                    val builder = createDialog(activity, fm)
                    builder?.let {
                        it.show(tag);
                    }
                }
            }
        }

        const val CLOUD_COLLECT_GUIDE_KEY = "cloud_collect_guide"
    }

}
