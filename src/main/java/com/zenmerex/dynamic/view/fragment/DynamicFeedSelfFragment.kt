package com.zenmerex.dynamic.view.fragment

import androidx.lifecycle.Observer
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.loadServer

class DynamicFeedSelfFragment : DynamicFeedFragment() {

    override fun onTabResume() {
        super.onTabResume()
        // The observer is registered again each time the tab resumes, with this fragment as owner.
        loadServer(this, IAccount::class.java).fetchCurAndPreUser().observe(this, userChangeObserver)
    }

    // Reloads the feed for the current user when the user or the shown id changes
    val userChangeObserver = Observer<Pair<UserLiteModel?, UserLiteModel?>> {
        // Acts only when second is non-null. If first is null, nothing is changed or reloaded.
        if (it?.second != null && (it.first?.uid != it.second?.uid || it.first?.uid != getRemoteId())) {
            it.first?.let {
                setRemoteId(it.uid)
                refresh()
            }
        }
    }

    // Id of the user whose feed is shown, kept in the "key_params" bundle
    fun getRemoteId(): String {
        // Empty when there is no "key_params" bundle.
        return arguments?.getBundle("key_params")?.getString("remote_id") ?: ""
    }

    fun setRemoteId(uid: String) {
        // Writes into the arguments bundle that fetchFeed reads, so the next refresh uses this id.
        // Does nothing if the bundle is absent.
        arguments?.getBundle("key_params")?.putString("remote_id", uid)
    }
}
