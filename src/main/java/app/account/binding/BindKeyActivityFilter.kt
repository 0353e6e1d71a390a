/*
 * Lifecycle filter matching a destroyed OnKeyActivity or LoginActivity whose view model reports
 * login success and whose bind key or login mode equals 1123.
 */
package app.account.binding

import android.app.Activity
import com.zenmerex.account.view.activity.LoginActivity
import com.zenmerex.account.view.activity.OnKeyActivity

object BindKeyActivityFilter : (Activity) -> Boolean {
    override fun invoke(it: Activity): Boolean {
        val found = it is OnKeyActivity &&
                (it.loginViewModel?.loginSuccess?.value!!) && it.loginAndBindKey == 1123
                || it is LoginActivity &&
                (it.viewmodel?.loginSuccess?.value!!) && it.loginMode == 1123

        return found
    }

}
