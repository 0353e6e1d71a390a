/*
 * Gates actions behind login and phone binding by opening OnKeyActivity and waiting for a matching
 * activity to be destroyed. Each waiter registers an application-wide lifecycle callback that
 * tests every destroyed activity with a filter, then unregisters itself and calls back once. Some
 * waiters also read the page's result from its view model. The bind gates run inside requireLogin,
 * so the bind page opens only after the login step passes. On a successful bind they mark the
 * cached user and the IAccount bind flag as bound.
 */
package app.account.binding

import android.app.Activity
import android.os.Bundle
import app.navigation.ActivityUtils
import app.list.ActivityCallbacksAdapter
import com.google.gson.JsonElement
import com.zenmerex.account.AccountInitializer
import com.zenmerex.account.view.activity.LoginActivity
import com.zenmerex.account.view.activity.OnKeyActivity
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer

/**
 * 给需要登录的功能，增加登陆处理
 *
 * @param target        通常是用作locator，用来传递Activity容器
 * @param click    成功后的回调（已经登陆，或者登陆成功）
 */
fun requireLogin(target: Any, click: () -> Unit) {

    // With a user already present the callback runs at once; otherwise the login page is opened
    // and the callback waits for it to close.
    if (AccountInitializer.currentUser == null) {

        val activity = loadServer(target, IActivityOwner::class.java).curActivity()?.get()
        // If no current activity is found nothing is opened, yet the observer below is still
        // registered and waits for any matching page.
        if (activity != null) {
            ActivityUtils.startActivityFromActivity(activity, OnKeyActivity::class.java)
        }

        // Uses the default key 1122, so only an OnKeyActivity with loginAndBindKey 1122 and not in
        // bindMode, or a LoginActivity with loginMode 1122, ends the wait; click runs only if that
        // page reported success.
        observeBindState {
            if (it) {
                click()
            }
        }
    } else {
        click()
    }
}

fun requireLoginReportFalse(target: Any, click: (Boolean) -> Unit) {

    if (AccountInitializer.currentUser == null) {

        val activity = loadServer(target, IActivityOwner::class.java).curActivity()?.get()
        if (activity != null) {
            ActivityUtils.startActivityFromActivity(activity, OnKeyActivity::class.java)
        }

        observeBindState {
            click(it)
        }
    } else {
        // Unlike requireLoginReportTrue, an already logged-in user is reported as false here;
        // after a login page closes, that page's own success value is passed through.
        click(false)
    }
}

fun requireLoginReportTrue(target: Any, click: (Boolean) -> Unit) {
    if (AccountInitializer.currentUser == null) {
        val activity = loadServer(target, IActivityOwner::class.java).curActivity()?.get()
        if (activity != null) {
            ActivityUtils.startActivityFromActivity(activity, OnKeyActivity::class.java)
        }

        observeBindState {
            click(it)
        }
    } else {
        click(true)
    }
}

/**
 * 给需要一键绑定的功能，增加登陆处理
 *
 * @param target        通常是用作locator，用来传递Activity容器
 * @param click    成功后的回调（已经登陆，且可以为已经绑定手机或者绑定手机成功）
 */
fun requireBindPhone(target: Any, click: () -> Unit) {

    requireLogin(target) {

        if (!AccountInitializer.currentUser!!.is_bind_phone) {
            ActivityUtils.startVisibleActivityWithBundle(
                target,
                OnKeyActivity::class.java,
                Bundle().apply {
                    // 1123 is the key that BindKeyActivityFilter and the result observer match
                    // against, tying this page to the waiter registered next.
                    putInt("login_and_bind_key", 1123)
                })

            // Runs only when the matching bind page is destroyed with login success and a current
            // user; until then the lifecycle callback stays registered.
            runAfterOnKeyClosed {
                click()
                //修改登陆信息
                AccountInitializer.currentUser!!.is_bind_phone = true
                loadServer(target, IAccount::class.java).isBind().value = true
            }
        } else {
            click()
        }
    }
}

/**
 * 直接关联到绑定返回类的绑定程序
 */
fun requireBindPhoneWithResult(
    target: Any,
    click: (BaseModel<JsonElement>?) -> Unit
) {
    requireLogin(target) {
        if (!AccountInitializer.currentUser!!.is_bind_phone) {
            ActivityUtils.startVisibleActivityWithBundle(
                target,
                OnKeyActivity::class.java,
                Bundle().apply {
                    putInt("login_and_bind_key", 1123)
                })

            //绑定页关闭后回调调用方
            bindPhoneWithResult(1123) {
                // The listener receives the page's result even on failure or null; the cached
                // bound flag changes only when ec is 0.
                if (it != null && it.ec == 0) {
                    //修改登陆信息
                    AccountInitializer.currentUser!!.is_bind_phone = true
                    loadServer(target, IAccount::class.java).isBind().value = true
                }
                click(it)
            }
        } else {
            click.invoke(BaseModel(0, "已绑定", null))
        }
    }
}

/** The same gates with the caller as the target, for calls written as `x.requireLogin { }`. */
@JvmName("requireLoginOf")
fun Any.requireLogin(click: () -> Unit) = requireLogin(this, click)

/**
 * JvmName is needed because an extension on Any compiles to the same JVM signature as the
 * top-level function that takes target first.
 */
@JvmName("requireLoginReportTrueOf")
fun Any.requireLoginReportTrue(click: (Boolean) -> Unit) = requireLoginReportTrue(this, click)

@JvmName("requireBindPhoneOf")
fun Any.requireBindPhone(click: () -> Unit) = requireBindPhone(this, click)

@JvmName("requireBindPhoneWithResultOf")
fun Any.requireBindPhoneWithResult(click: (BaseModel<JsonElement>?) -> Unit) = requireBindPhoneWithResult(this, click)

/**
 * 登录检测，成功后运行指定回调
 */
fun runAfterLoggedInOnKey(click: () -> Unit) {
    registerDestroyCallbackIfLoggedIn({
        click()
    }, BindKeyActivityFilter)
}


/**
 * 登录检测，成功后运行指定回调
 */
fun runAfterOnKeyClosed(click: () -> Unit) {
    runAfterLoggedInOnKey(click)
}

/**
 * 绑定页关闭后，把绑定返回结果交给回调
 */
fun bindPhoneWithResult(bindType: Int, listener: (BaseModel<JsonElement>?) -> Unit) {
    observeBindData(bindType, listener)
}

/**
 * The listener gets the success value of the first destroyed activity that matches bindType, read
 * just before the callback is unregistered.
 */
fun observeBindState(bindType: Int = 1122, listener: (Boolean) -> Unit) {
    var loginState = false
    registerDestroyCallback({
        listener(loginState)
    }, {

        val found = it is OnKeyActivity && it.loginAndBindKey == bindType && !it.bindMode
                || it is LoginActivity && it.loginMode == bindType

        // Recomputed for every destroyed activity, but only the value from the matching one
        // reaches the listener, since the callback is removed right after.
        loginState = when (it) {
            is OnKeyActivity -> {
                //绑定是否成功呢？
                it.loginViewModel?.loginSuccess?.value!!
            }

            is LoginActivity -> {
                //绑定是否成功呢？
                it.viewmodel?.loginSuccess?.value!!
            }

            else -> false
        }


        found
    })
}

fun observeBindData(
    bindType: Int,
    listener: (BaseModel<JsonElement>?) -> Unit
) {
    var model: BaseModel<JsonElement>? = null
    registerDestroyCallback({
        listener(model)
    }, {

        val found = it is OnKeyActivity && it.loginAndBindKey == bindType && !it.bindMode
                || it is LoginActivity && it.loginMode == bindType

        when (it) {
            is OnKeyActivity -> {
                //绑定是否成功呢？
                model = it.loginViewModel?.loginResult?.value
            }

            is LoginActivity -> {
                //绑定是否成功呢？
                model = it.viewmodel?.loginResult?.value
            }

            else -> model = null
        }

        found
    })
}

/**
 * 为登录校验的页面托底
 */
fun registerDestroyCallbackIfLoggedIn(
    click: () -> Unit, filter: (Activity) -> Boolean
) {
    // Matching and the login check are separate: a matching destroy removes the callback even when
    // no user is present, and in that case click never runs.
    AccountInitializer.application
        .registerActivityLifecycleCallbacks(object : ActivityCallbacksAdapter() {
            override fun onActivityDestroyed(activity: Activity?) {
                if (filter(activity!!)) {
                    AccountInitializer.application.unregisterActivityLifecycleCallbacks(this)
                    if (AccountInitializer.currentUser != null) {
                        click()
                    }
                }
            }
        })
}

fun registerDestroyCallback(
    click: () -> Unit, filter: (Activity) -> Boolean
) {
    AccountInitializer.application
        .registerActivityLifecycleCallbacks(object : ActivityCallbacksAdapter() {
            override fun onActivityDestroyed(activity: Activity?) {
                // Unregistering before click means a second matching destroy cannot call click
                // again.
                if (filter(activity!!)) {
                    AccountInitializer.application.unregisterActivityLifecycleCallbacks(this)
                    click()
                }
            }
        })
}
