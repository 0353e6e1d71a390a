/*
 * Shows a two-button confirmation dialog whose title, info text and button labels travel to it
 * through fragment arguments. The companion `show` checks the tag, fills a `BlockDialogBuilder`
 * and shows it; the builder's four strings become a Bundle in `buildArguments`. After the view
 * exists, `bindTexts` reads them back with fallbacks, and `setClickListeners` wires the buttons. A
 * button click dismisses the dialog and reports to every `BlockListener`, passing true for cancel.
 * `mActivity` is set in `onAttach` and must be set before `onCreateDialog`, `buildContent` and
 * `onStart` use it.
 */
package com.zenmerex.share.mvvm.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zenmerex.base.dialog.core.DialogBuilder
import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.zenmerex.share.R
import kotlinx.coroutines.launch

class MeteorBlockDialogFragment : BaseDialogFragment() {

    /**
     * Assigned in onAttach; as a lateinit, any read before attach throws, so the dialog, content
     * and window setup all depend on attach running first.
     */
    private lateinit var mActivity: Activity

    companion object {

        fun create(context: Context?, manager: FragmentManager): BlockDialogBuilder {
            return BlockDialogBuilder(context, manager, MeteorBlockDialogFragment::class.java)
        }

        /**
         * Looks up the fragment under the tag "CacheClearDialogFragment" in the caller's parent
         * manager and dismisses it only when it is an added MeteorBlockDialogFragment; otherwise
         * nothing happens.
         */
        fun dismiss(mFragment: Fragment) {
            if (mFragment.isAdded) {
                val dialogFragment = mFragment.parentFragmentManager?.findFragmentByTag("CacheClearDialogFragment")
                if (dialogFragment != null && dialogFragment is MeteorBlockDialogFragment && dialogFragment.isAdded) {
                    dialogFragment.dismissDialog()
                }
            }
        }

        /**
         * Shows nothing unless mFragment is added and no fragment already holds mFragmentFlag, so
         * repeated calls do not stack copies; the caller becomes the target fragment with
         * requestCode.
         */
        fun show(
            mFragment: Fragment,
            requestCode: Int,
            mFragmentFlag: String,
            mTitleStr: String,
            mInfoStr: String,
            leftActionStr: String,
            rightActionStr: String
        ) {
            if (mFragment.isAdded) {
                val fragmentManager = mFragment.parentFragmentManager
                val dialogFragment = fragmentManager.findFragmentByTag(mFragmentFlag)
                if (dialogFragment == null) {
                    val builder = create(mFragment.context, fragmentManager)
                    val dialog: BlockDialogBuilder? = builder
                    dialog?.setTitleStr(mTitleStr)
                        ?.setInfoStr(mInfoStr)
                        ?.setLeftActionStr(leftActionStr)
                        ?.setRightActionStr(rightActionStr)
                        ?.setTargetFragment(mFragment, requestCode)?.show(mFragmentFlag)
                }
            }
        }
    }

    override fun buildContent(builder: BaseDialogFragment.ContentViewBuilder): BaseDialogFragment.ContentViewBuilder {
        val contentView = LayoutInflater.from(mActivity).inflate(getLayoutId(), null)
        builder?.setCustomView(contentView)
        return builder!!
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        prepareDialog()
        return Dialog(mActivity, R.style.SDL_DialogStyle)
    }

    override fun onStart() {
        super.onStart()
        // The dialog must have a window by onStart, otherwise the non-null assertion throws.
        val dialogWindow = dialog?.window!!
        dialogWindow.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.color.transparent))

        val lp = dialog?.window!!.attributes
        // Width fills the screen and height wraps the content; the attributes take effect only
        // when assigned back to the window.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTexts()
        setClickListeners()
    }

    /**
     * Empty hook, called from onCreateDialog before the Dialog is constructed.
     */
    fun prepareDialog() {

    }

    /**
     * Does nothing once detached; otherwise dismiss is launched on the base class's scope instead
     * of being called directly.
     */
    private fun dismissDialog() {
        if (!isAdded) {
            return
        }
        scope.launch {
            dismiss()
        }
    }

    fun getListeners(): List<BlockListener> {
        return getListeners(BlockListener::class.java)
    }

    fun getLayoutId(): Int {
        return R.layout.fragment_meteor_block_layout
    }

    /**
     * Dismissal is requested before the listeners run; each listener gets the same isCancel value.
     */
    private fun notifyListeners(isCancel: Boolean) {
        dismissDialog()
        for (listener in getListeners()) {
            listener.onResult(isCancel)
        }
    }

    private fun bindTexts() {
        // An absent or empty "_title" falls back to meteor_block; any other value is formatted
        // into meteor_block_title, so "Alex" yields that template filled with "Alex".
        requireView().findViewById<TextView>(R.id.tv_title).text = if (arguments?.getString("_title") == null || (arguments?.getString("_title")?.isEmpty() == true)) {
            getString(R.string.meteor_block)
        } else {
            getString(R.string.meteor_block_title, arguments?.getString("_title"))
        }
        // Bundle.getString uses the default only when the key is absent or null, and the builder
        // always writes these keys (default ""), so an empty string from the builder is shown as
        // an empty label.
        requireView().findViewById<TextView>(R.id.tv_info).text = arguments?.getString("_hint_info", getString(R.string.meteor_block_hint))
        requireView().findViewById<TextView>(R.id.tv_cancel).text = arguments?.getString("_leftActionStr", getString(R.string.meteor_cancel))
        requireView().findViewById<TextView>(R.id.tv_confirm).text = arguments?.getString("_rightActionStr", getString(R.string.meteor_block))
    }

    private fun setClickListeners() {
        // Cancel reports true and confirm reports false; both dismiss through notifyListeners.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { notifyListeners(true) }
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener { notifyListeners(false) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the four texts until buildArguments turns them into the fragment's Bundle; each setter
     * returns the same instance for chaining.
     */
    class BlockDialogBuilder(context: Context?, manager: FragmentManager, clazz: Class<*>) : DialogBuilder(context, manager, clazz) {

        private var titleStr = ""
        private var infoStr = ""
        private var leftActionStr = ""
        private var rightActionStr = ""

        fun self(): BlockDialogBuilder {
            return this
        }

        override fun build(): DialogBuilder {
            return self()
        }

        fun setTitleStr(titleStr: String): BlockDialogBuilder {
            this.titleStr = titleStr
            return self()
        }

        fun setInfoStr(infoStr: String): BlockDialogBuilder {
            this.infoStr = infoStr
            return self()
        }

        fun setLeftActionStr(leftActionStr: String): BlockDialogBuilder {
            this.leftActionStr = leftActionStr
            return self()
        }

        fun setRightActionStr(rightActionStr: String): BlockDialogBuilder {
            this.rightActionStr = rightActionStr
            return self()
        }

        /**
         * These keys must match the ones bindTexts reads; unset texts are stored as "".
         */
        override fun buildArguments(): Bundle {
            val args = Bundle()
            args.putString("_title", titleStr)
            args.putString("_hint_info", infoStr)
            args.putString("_leftActionStr", leftActionStr)
            args.putString("_rightActionStr", rightActionStr)
            return args
        }
    }

    /**
     * Implemented by receivers of the result; isCancel is true only for the left (cancel) button.
     */
    interface BlockListener {
        fun onResult(isCancel: Boolean)
    }
}
