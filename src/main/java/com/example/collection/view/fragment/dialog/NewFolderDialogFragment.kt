/*
 * Collects a new folder's name and a private flag in a dialog and hands them to every
 * OnFolderCreatedListener that the base class returns from getListeners. showNewFolderDialog
 * builds the dialog through FolderDialogBuilder, which supplies an empty argument bundle. It sets
 * the calling fragment as target with the request code and shows the dialog in that fragment's
 * parent fragment manager, once per tag. onAttach must run before buildContent and onCreateDialog,
 * since both use the activity it stores. Confirm trims the name, refuses an empty one with a
 * toast, notifies the listeners and dismisses; cancel only dismisses.
 */
package com.example.collection.view.fragment.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.util.DrawableTouchListener
import com.zenmerex.base.dialog.core.DialogBuilder
import app.image2.AppUiUtils
import com.example.collection.R
import com.zenmerex.base.dialog.core.BaseDialogFragment
import unnamed.setOnDebouncedClickListener

class NewFolderDialogFragment : BaseDialogFragment() {

    interface OnFolderCreatedListener {
        /**
         * folderIsPrivate is 1 when the private checkbox was checked and 0 otherwise.
         */
        fun onFolderCreated(folderName: String, folderIsPrivate: Int)
    }

    companion object {
        fun newBuilder(context: Context?, fragmentManager: FragmentManager?): FolderDialogBuilder {
            return FolderDialogBuilder(context, fragmentManager, NewFolderDialogFragment::class.java)
        }


        fun showNewFolderDialog(
            mFragment: Fragment,
            requestCode: Int,
            mFragmentFlag: String
        ) {
            val fragmentManager = mFragment.parentFragmentManager ?: return
            // Shows the dialog only when no fragment with this tag exists, so repeated taps open a
            // single dialog.
            if (fragmentManager.findFragmentByTag(mFragmentFlag) == null) {
                newBuilder(mFragment.context, fragmentManager)
                    ?.setTargetFragment(mFragment, requestCode)
                    ?.show(mFragmentFlag)
            }
        }
    }

    class FolderDialogBuilder(
        context: Context?,
        fragmentManager: FragmentManager?,
        cls: Class<*>?
    ) : DialogBuilder(context, fragmentManager, cls) {
        override fun buildArguments(): Bundle {
            return Bundle()
        }

        /**
         * Returns itself without extra setup, so the chain in showNewFolderDialog keeps this
         * builder type.
         */
        override fun build(): FolderDialogBuilder {
            return this
        }
    }

    private lateinit var mActivity: Activity

    override fun buildContent(
        contentBuilder: BaseDialogFragment.ContentViewBuilder
    ): BaseDialogFragment.ContentViewBuilder {
        // Inflated without a parent, so the root's layout size attributes are not applied; the
        // window is sized in onStart instead.
        val layoutView = LayoutInflater.from(mActivity).inflate(getLayoutId(), null)
        contentBuilder?.setCustomView(layoutView)
        return contentBuilder!!
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host context is not an Activity.
        mActivity = context as Activity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        prepareDialog()
        val theme = R.style.SDL_DialogStyle
        return Dialog(mActivity, theme)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start: sets a transparent background, full width, and a height that fits
        // the content.
        dialog?.window!!.run {
            setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.color.transparent))
            dialog?.window!!.attributes.also {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                attributes = it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupNameInput()
        setupButtons()
    }

    private fun prepareDialog() {
    }

    private fun getLayoutId(): Int {
        return R.layout.collection_new_folder_dialog_layout
    }

    fun dismissSafely() {
        // Skips a detached dialog and allows state loss, so a call after the host has saved its
        // state does not throw.
        if (isAdded) dismissAllowingStateLoss()
    }

    private fun getFolderCreatedListeners(): List<OnFolderCreatedListener> {
        return getListeners<OnFolderCreatedListener>(OnFolderCreatedListener::class.java)
    }

    private fun notifyListeners(folderName: String, folderIsPrivate: Int) {
        val listeners = getFolderCreatedListeners()
        for (listener in listeners) {
            listener.onFolderCreated(folderName, folderIsPrivate)
        }
    }

    /**
     * Example: input "  Work " becomes "Work" and is sent; input of only spaces trims to empty,
     * shows the toast and leaves the dialog open.
     */
    fun submitFolderName() {
        val etNewFolderName = requireView().findViewById<EditText>(R.id.et_folder_name)
        val folderName = etNewFolderName.text.toString().trim()
        if (TextUtils.isEmpty(folderName)) {
            AppUiUtils.showSafely(Toast.makeText(mActivity, "新建文件夹名称不能为空", Toast.LENGTH_SHORT))
            return
        }
        val cbNewFolderSetPrivate = requireView().findViewById<CheckBox>(R.id.cb_new_folder_set_private)
        val folderIsPrivate = if (cbNewFolderSetPrivate.isChecked) 1 else 0
        notifyListeners(folderName, folderIsPrivate)
        // Listeners run before dismissal, while the view still exists.
        dismissSafely()
    }

    private fun setupNameInput() {
        val etNewFolderName = requireView().findViewById<EditText>(R.id.et_folder_name)
        // Tapping the right-hand drawable clears the name; the left-hand drawable does nothing.
        DrawableTouchListener(etNewFolderName, object : DrawableTouchListener.DrawableClickCallback {
            override fun onRightDrawableClick(editText: View, drawable: Drawable) {
                val etFolderName = requireView().findViewById<EditText>(R.id.et_folder_name)
                etFolderName.setText("")
            }

            override fun onLeftDrawableClick(editText: View, drawable: Drawable) {
            }
        })
    }

    private fun setupButtons() {
        val tvCancel = requireView().findViewById<TextView>(R.id.tv_new_folder_cancel)
        tvCancel.setOnClickListener { dismissSafely() }
        val tvFinish = requireView().findViewById<TextView>(R.id.tv_new_folder_confirm)
        tvFinish.setOnDebouncedClickListener { submitFolderName() }
    }
}
