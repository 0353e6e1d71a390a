package com.syverio.aiboyfriend

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.zenmerex.base.dialog.MeteorProgressDialog

private const val LOADING_TAG = "ai_bf_loading"

/** Shows the waiting spinner over the fragment, once. */
fun Fragment.showLoading() {
    if (!isAdded) return
    MeteorProgressDialog.showDialog(childFragmentManager, LOADING_TAG, true)
}

fun Fragment.hideLoading() {
    if (!isAdded) return
    (childFragmentManager.findFragmentByTag(LOADING_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
}
