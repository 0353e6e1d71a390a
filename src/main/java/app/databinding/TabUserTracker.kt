/*
 * Calls back on a tab fragment's resume when the signed-in uid differs from the last one seen; no
 * user counts as an empty uid.
 */
package app.databinding

import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer

class TabUserTracker {

  var uid = loadServer(IAccount::class.java).fetchCurUser().value?.uid ?: ""

  fun bindTabListener(fragment: BaseTabOptionListFragment, change: (String) -> Unit) {
    val oldCallback = fragment.getResumeCallback()
    fragment.setResumeCallback {
      // Keeps any earlier resume callback running first.
      oldCallback?.invoke(fragment)
      val newUid = loadServer(IAccount::class.java).fetchCurUser().value?.uid ?: ""
      if (uid != newUid) {
        change(newUid)
      }
      uid = newUid
    }
  }
}
