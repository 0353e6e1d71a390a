/*
 * Turns a push deep link into navigation. handlePushIntent reads pushParams from the intent and
 * blanks the extra so the same intent is not handled twice. dispatchPendingPush posts a tab index
 * to the LiveData for tab links and hands any other link to SchemeDispatcher.
 */
package push.manager

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import app.navigation.logObject
import com.zenmerex.router.scheme.SchemeDispatcher

object PushNavigator {
    var pendingPushParams: String? = null

    fun handlePushIntent(
        tabSelector: MutableLiveData<Int>,
        intent: Intent?
    ) {
        pendingPushParams = intent?.getStringExtra("pushParams")
        if (!pendingPushParams.isNullOrEmpty()) {
            intent?.putExtra("pushParams", "")
            logObject("handlePushParams--------$pendingPushParams")
            dispatchPendingPush(tabSelector)
        }
    }

    fun dispatchPendingPush(data: MutableLiveData<Int>?) {
        val pushParams = pendingPushParams ?: return
        // Any link starting with the message prefix, as well as the exact messageTab link, selects
        // tab 2.
        if (pushParams.startsWith("handsome://message?") || pushParams == "handsome://messageTab") {
            data?.postValue(2)
            return
        } else if (pushParams == "handsome://discoverTab") {
            data?.postValue(1)
            return
        } else if (pushParams == "handsome://mainTab") {
            data?.postValue(0)
            return
        } else {
            // Other links go to SchemeDispatcher, and no tab index is posted.
            SchemeDispatcher.dispatch(pushParams)
        }
    }
}
