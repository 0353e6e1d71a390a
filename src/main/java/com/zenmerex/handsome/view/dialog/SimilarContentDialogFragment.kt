/*
 * Shows a full-width dialog pinned to the bottom of the screen that hosts another fragment, chosen
 * at runtime by class name, inside its own layout. The companion show() and Builder put the class
 * name, content id and content URL into the arguments. onViewCreated instantiates that class,
 * passes on the id and URL, and adds it to fl_container under fragmentTag. onResume then finds
 * that child again by the same tag so it can toggle the hover banner. onStart sizes the window.
 */
package com.zenmerex.handsome.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.FragmentManager
import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.SimilarContentFragment
import com.zenmerex.base.dialog.core.DialogBuilder as FragmentBuilder
import app.navigation2.Navigator
import app.util.ResourceUtils as DensityUtils
import app.util.ResourceUtils

class SimilarContentDialogFragment : BaseDialogFragment() {

    fun getLayoutResId(): Int {
        return R.layout.fragment_similar_content
    }

    /**
     * The layout is inflated with a null parent, so its root takes no layout params from a
     * container. It is handed to the builder as the custom view.
     */
    override fun buildContent(builder: BaseDialogFragment.ContentViewBuilder): BaseDialogFragment.ContentViewBuilder {
        val layoutinflater = LayoutInflater.from(requireActivity())
        val resId = getLayoutResId()
        val rootView = layoutinflater.inflate(resId, null)
        builder?.setCustomView(rootView)
        return builder!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.SDL_DialogNoDimStyle)
    }

    /**
     * The isAdded check keeps a close tap from dismissing a fragment that is no longer attached.
     * The state-loss variant still dismisses after the activity has saved its state.
     */
    private fun dismissIfAdded() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The hover callback is wired here rather than in onViewCreated. commitAllowingStateLoss in
     * addChildFragment is asynchronous, so the child may not be findable right after it is added.
     */
    override fun onResume() {
        super.onResume()
        bindHoverListener()
    }

    override fun onStart() {
        super.onStart()
        // The window is taken with !!, so onStart throws if the dialog has no window.
        val window = dialog?.window!!
        window.run {

            setBackgroundDrawable(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.color.transparent
                )
            )
            // Height equals screen minus status bar minus dp_44. For example, a 2000 px screen
            // with a 60 px status bar and dp_44 at 132 px gives 1808 px.
            val h = DensityUtils.getScreenHeight(activity!!)
            val changeHeight = h - DensityUtils.getStatusBarHeight(activity!!) - ResourceUtils.getDimensionPixelSize(R.dimen.dp_44)
            val attributes = dialog?.window!!.attributes
            attributes.gravity = Gravity.BOTTOM
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = changeHeight
            // The attributes must be assigned back for the window to apply the new gravity, width
            // and height.
            window.attributes = attributes
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addChildFragment()
        setupCloseButton()
    }

    /**
     * Only the id and URL are forwarded to the child, not the class name. A missing class name
     * makes the !! below throw. After recreation the child fragment manager already holds a child
     * under fragmentTag, so the null check stops a second one from being added.
     */
    private fun addChildFragment() {
        val fragmentName = arguments?.getString(FRAGMENT_NAME_KEY)
        val args = Bundle()
        args.putString(CONTENT_ID_KEY, arguments?.getString(CONTENT_ID_KEY))
        args.putString(CONTENT_URL_KEY, arguments?.getString(CONTENT_URL_KEY))
        if (Navigator.findChildFragment(this, fragmentTag) == null) {
            val fragment: Fragment = createFragment(fragmentName!!, args)
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.fl_container, fragment, fragmentTag)
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * A callback is set only when the child is a SimilarContentFragment; any other child, or none,
     * is left alone. If isShowing is true, ll_hover is made visible and tv_hover shows hoverText.
     * Otherwise the banner is set to GONE, so it takes no space. requireView throws if the
     * callback fires after this dialog's view is gone.
     */
    private fun bindHoverListener() {
        Navigator.findChildFragment(this, fragmentTag).apply {
            when (this) {
                is SimilarContentFragment -> this.callback = { isShowing, hoverText ->
                    if (isShowing) {
                        Log.e("handleHover-->", hoverText)
                        val hoverContainer: ConstraintLayout = this@SimilarContentDialogFragment.requireView().findViewById(R.id.ll_hover)
                        hoverContainer.visibility = View.VISIBLE
                        val textView: TextView = this@SimilarContentDialogFragment.requireView().findViewById(R.id.tv_hover)
                        textView.text = hoverText
                    } else {
                        val hoverContainer: ConstraintLayout = this@SimilarContentDialogFragment.requireView().findViewById(R.id.ll_hover)
                        hoverContainer.visibility = View.GONE
                    }
                }
            }
        }
    }


    private fun setupCloseButton() {
        val closeBtn: ImageView = requireView().findViewById(R.id.iv_close)
        closeBtn.setOnClickListener { dismissIfAdded() }
    }

    // Instantiates the fragment class named by fName, or an empty Fragment when no name is given.
    private fun createFragment(fName: String?, fArgs: Bundle?): Fragment {
        if (fName.isNullOrEmpty()) {
            return Fragment()
        }
        // FragmentFactory loads fName as a fully qualified class name and calls its no-argument
        // constructor. The bundle gets the fragment class's class loader so that parcelable values
        // can be read back.
        return FragmentFactory().instantiate(requireActivity().classLoader, fName).apply {
            fArgs?.let {
                it.classLoader = this::class.java.classLoader
                arguments = it
            }
        }
    }


    companion object {

        /**
         * These keys are written by Builder.buildArguments and read back in addChildFragment.
         */
        val FRAGMENT_NAME_KEY = "fragment_name"
        val CONTENT_ID_KEY = "extra_content_id"
        val CONTENT_URL_KEY = "extra_content_url"


        fun newBuilder(context: Context, fragmentManager: FragmentManager): Builder {
            return Builder(context, fragmentManager, SimilarContentDialogFragment::class.java)
        }

        /**
         * A dialog is shown only when no fragment with mFragmentFlag already exists, so repeated
         * calls do not stack dialogs. That tag is separate from fragmentTag, which labels the
         * child inside.
         */
        fun show(mFragmentActivity: FragmentActivity, mFragmentFlag: String, mFragmentName: String, contentId: String, contentUrl: String) {
            val supportFragmentManager = mFragmentActivity.supportFragmentManager
            if (supportFragmentManager.findFragmentByTag(mFragmentFlag) == null) {
                SimilarContentDialogFragment.newBuilder(mFragmentActivity, supportFragmentManager)
                        .setFragmentName(mFragmentName)
                        .setContentId(contentId)
                        .setContentUrl(contentUrl)
                        .show(mFragmentFlag)
            }
        }
    }

    /**
     * Each dialog has its own child fragment manager, so this fixed tag only needs to be unique
     * inside one dialog.
     */
    val fragmentTag = "common_fragment"

    class Builder(context: Context, fragmentManager: FragmentManager, fragmentCls: Class<*>) : FragmentBuilder(context, fragmentManager, fragmentCls) {

        /**
         * These fields are lateinit, and buildArguments reads all three. All three setters must be
         * called before it runs, or Kotlin throws UninitializedPropertyAccessException.
         */
        private lateinit var mFragmentName: String
        private lateinit var mContentId: String
        private lateinit var mContentUrl: String

        fun setContentId(contentId: String): Builder {
            this.mContentId = contentId
            return this
        }

        fun setContentUrl(contentUrl: String): Builder {
            this.mContentUrl = contentUrl
            return this
        }

        override fun buildArguments(): Bundle {
            return Bundle().apply {
                putString(FRAGMENT_NAME_KEY, mFragmentName)
                putString(CONTENT_ID_KEY, mContentId)
                putString(CONTENT_URL_KEY, mContentUrl)
            }
        }

        fun setFragmentName(fragmentName: String): Builder {
            this.mFragmentName = fragmentName
            return this
        }

        override fun build(): FragmentBuilder {
            return this
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
