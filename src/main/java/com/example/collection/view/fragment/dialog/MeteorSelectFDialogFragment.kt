/*
 * Opens a dialog, three quarters of the screen tall, that hosts SelectFavoritesFragment and
 * reports a folder choice through a callback. The fragment is named by class in the arguments,
 * next to a nested bundle of selection arguments. The companion functions build these arguments
 * and show the dialog in either a fragment's child fragment manager or an activity's support
 * fragment manager. Both use one tag, so a second request is ignored while a dialog exists.
 * handleSelectFavorites passes a result to the callback at most once, and onDestroyView calls it
 * with nulls so that closing without a choice is still reported.
 */
package com.example.collection.view.fragment.dialog

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.util.ResourceUtils
import com.example.collection.R
import com.example.collection.view.fragment.SelectFavoritesFragment
import com.zenmerex.base.MeteorContentDialogFragment
import com.zenmerex.share.mvvm.view.dialog.WindowShowListener

class MeteorSelectFDialogFragment : MeteorContentDialogFragment() {
    /**
     * Held only in this field, not in the arguments, so an instance that the fragment manager
     * recreates has no callback.
     */
    private var selectCallback: ((String?, String?, Boolean?) -> Unit)? = null
    /**
     * Set once handleSelectFavorites has run, so the null report from onDestroyView after a real
     * selection is dropped.
     */
    private var handled = false
    companion object {
        /**
         * Passes no folder id, the given content id and a content-change flag of true.
         */
        fun showInFragment(fragment: Fragment?, contentId: String?, isCreate: Boolean?, callback: ((String?, String?, Boolean?) -> Unit)?) {
            showInChildFragment(
                fragment,
                null,
                isCreate,
                contentId, true, callback
            )
        }

        fun showInChildFragment(
            mFragment: Fragment?,
            favoriteId: String?,
            isCreate: Boolean?,
            contentId: String?,
            isContentChange: Boolean,
            callback: ((String?, String?, Boolean?) -> Unit)?
        ) {
            // A fragment that is not added has no usable child fragment manager, so the call does
            // nothing.
            if (mFragment == null || !mFragment.isAdded) {
                return
            }
            val fm = mFragment.childFragmentManager ?: return
            // The same tag is used by show below; an existing dialog under it means this request
            // is dropped, not queued.
            if (fm.findFragmentByTag("meteor_select_f_tag") != null) {
                return
            }

            val dialog = MeteorSelectFDialogFragment()
            val args = Bundle()
            args.putString("show_fragment_name", SelectFavoritesFragment::class.java.name)
            val fragmentArgs = Bundle()
            fragmentArgs.putString("selectFavoritesFragment_folder_selected", favoriteId)
            fragmentArgs.putString("selectFavoritesFragment_content_id_selected", contentId)
            fragmentArgs.putBoolean("selectFavorite_content_change_favorite", isContentChange)
            fragmentArgs.putBoolean("select_favorites_is_dialog", true)
            // Left out when null, so the hosted fragment finds no key rather than false.
            if (isCreate != null) {
                fragmentArgs.putBoolean("selectFavoritesFragment_folder_is_create", isCreate)
            }
            args.putBundle("tra_fragment_bundle", fragmentArgs)
            // 设置对话框高度
            args.putInt("show_dialog_height", (ResourceUtils.getScreenHeight() * 0.75f).toInt())
            dialog.arguments = args
            dialog.setSelectCallback(callback)
            dialog.show(fm, "meteor_select_f_tag")
        }

        /**
         * Unlike the fragment path, this sends no content id or content-change flag, and isCreate
         * defaults to true.
         */
        fun showInActivity(mFragmentActivity: FragmentActivity?, favoriteId: String?, isCreate: Boolean? = true, callback: ((String?, String?, Boolean?) -> Unit)? = null) {
            if (mFragmentActivity == null || mFragmentActivity.isFinishing) {
                return
            }
            val fm = mFragmentActivity.supportFragmentManager ?: return
            if (fm.findFragmentByTag("meteor_select_f_tag") != null) {
                return
            }

            val dialog = MeteorSelectFDialogFragment()
            val args = Bundle()
            args.putString("show_fragment_name", SelectFavoritesFragment::class.java.name)
            val fragmentArgs = Bundle()
            fragmentArgs.putString("selectFavoritesFragment_folder_selected", favoriteId)
            fragmentArgs.putBoolean("select_favorites_is_dialog", true)
            if (isCreate != null) {
                fragmentArgs.putBoolean("selectFavoritesFragment_folder_is_create", isCreate)
            }
            args.putBundle("tra_fragment_bundle", fragmentArgs)
            // 设置对话框高度
            args.putInt("show_dialog_height", (ResourceUtils.getScreenHeight() * 0.75f).toInt())
            dialog.arguments = args
            dialog.setSelectCallback(callback)
            dialog.show(fm, "meteor_select_f_tag")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_f_layout, container, false)
    }

    private fun setupCloseListener() {
        // The isAdded check ignores a late click on a detached dialog, and allowing state loss
        // keeps a click after state saving from throwing.
        requireView().findViewById<android.widget.ImageView>(R.id.iv_close).setOnClickListener {
            if (isAdded) dismissAllowingStateLoss()
        }
    }

    private fun setupWindow() {
        // Returns without changes when there is no dialog or window, as when the fragment is used
        // embedded rather than as a dialog.
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        // Not focusable until shown; WindowShowListener clears the flag again
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.setOnShowListener(WindowShowListener(window))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCloseListener()
        setupWindow()
    }

    fun setSelectCallback(callback: ((String?, String?, Boolean?) -> Unit)?) {
        this.selectCallback = callback
    }


    /**
     * Example: a selection calls this with its ids, the callback receives them and the dialog is
     * dismissed; the later onDestroyView call then stops at the guard. Closing with the close icon
     * instead reaches here first from onDestroyView, so the callback receives three nulls.
     */
    fun handleSelectFavorites(folderId: String?, contentIds: String?, isCreate: Boolean?) {
        if (handled) return
        selectCallback?.invoke(folderId, contentIds, isCreate)
        Log.d("handleSelectFavorites--", "handleSelectFavorites-----mFavoriteId--$folderId")

        // During onDestroyView the fragment is no longer resumed, so that path only reports and
        // does not dismiss again.
        if (isAdded && isResumed) {
            dismiss()
        }

        handled = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handleSelectFavorites(null, null, null)
    }
}
