/*
 * Shows a full-width dialog anchored to the bottom that hosts a child fragment named by the
 * show_fragment_name argument, with the tra_fragment_bundle argument as that child's own
 * arguments. onViewCreated adds the child under a fixed tag unless one is already present.
 * onResume resizes the window each time it runs.
 */
package com.zenmerex.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.navigation2.Navigator
import app.util.ResourceUtils

open class MeteorContentDialogFragment : BaseDialogFragment() {

    private val fragmentTag = "common_dialog_fragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_content_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        window?.run {
            decorView?.setPadding(0, 0, 0, 0)
        }
        val attributes = window?.attributes
        attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        val height = ResourceUtils.getDimensionPixelSize(R.dimen.dp_600)

        // Height comes from show_dialog_height when it is positive, and otherwise from dp_600: a
        // value of 800 gives 800 pixels, while 0, a negative value or a missing key falls back to
        // the dimension.
        val dimensionPixelSize = arguments?.let {
            val dialogH = it.getInt("show_dialog_height")
            if (dialogH > 0) {
                dialogH
            } else height
        } ?: height

        attributes?.apply {
            this.height = dimensionPixelSize
        }

        attributes?.apply {
            this.gravity = Gravity.BOTTOM
        }
        attributes?.apply {
            this.dimAmount = 0.3f
        }
        window?.attributes = attributes

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addContentFragment()
    }

    fun addContentFragment() {
        val showFragmentName = arguments?.getString("show_fragment_name")
        showFragmentName?.let {
            val traData = arguments?.getBundle("tra_fragment_bundle")
            // The tag check keeps a second child from being added when the view is recreated while
            // the child fragment manager still holds one.
            if (null == Navigator.findChildFragment(this@MeteorContentDialogFragment, fragmentTag)) {
                var fragment = createFragment(it, traData)
                val fm = childFragmentManager?.beginTransaction()
                if (null != fragment) {
                    fm?.add(R.id.fl_content_layout, fragment, fragmentTag)
                    fm?.commitAllowingStateLoss()
                }
            }
        }
    }

    fun createFragment(fragmentName: String?, bundle: Bundle?): Fragment? {
        // A null or empty name yields a blank Fragment, so the dialog still shows an empty content
        // area.
        if (fragmentName.isNullOrEmpty()) return Fragment()
        val fctr = FragmentFactory()
        // If the dialog is not attached to an activity, this yields null and addContentFragment
        // adds nothing.
        val fragment = activity?.classLoader?.let { fctr.instantiate(it, fragmentName) }
        if (null != bundle) {
            bundle.classLoader = fragment?.javaClass?.classLoader
            fragment?.arguments = bundle
        }
        return fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
