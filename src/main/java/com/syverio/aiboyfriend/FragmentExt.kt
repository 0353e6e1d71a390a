package com.syverio.aiboyfriend

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.zenmerex.base.dialog.MeteorProgressDialog
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer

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

/** Runs the block on the fragment while it is added to its host; otherwise nothing happens. */
fun <F : Fragment> F.runOnFragment(block: F.() -> Unit) {
    if (isAdded) block()
}

/** Runs the action when an account is logged in; otherwise the login starts instead. */
fun Any.runWhenLogged(action: () -> Unit) {
    val account = loadServer(this, IAccount::class.java)
    if (account.isLogged()) action() else account.doLogin()
}

/** A page that takes the back press for itself first (closing a layer of its own) when it can. */
interface BackPressInterceptor {
    /** True when the page handled the back press. */
    fun onBackPressed(): Boolean
}
