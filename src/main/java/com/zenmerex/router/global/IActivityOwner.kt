package com.zenmerex.router.global

import androidx.fragment.app.FragmentActivity
import com.zenmerex.router.IProtocol
import java.lang.ref.SoftReference

/**
 * Knows the app's open activities.
 */
interface IActivityOwner : IProtocol {
    /**
     * The newest created activity, or null when none is open.
     */
    fun curActivity(): SoftReference<FragmentActivity>?

    /**
     * The newest activity on screen, or null when none is open.
     */
    fun curVisibleActivity(): SoftReference<FragmentActivity>?

    fun finishAllActivity()
}
