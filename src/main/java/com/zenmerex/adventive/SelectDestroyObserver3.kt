/*
 * When its owner is destroyed, detaches the fragment in lurkerRef through activity's fragment
 * manager. The fields are set after construction. Removal uses activity, not the event's source,
 * so the two may differ.
 */
package com.zenmerex.adventive

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref

class SelectDestroyObserver3 : LifecycleEventObserver {
    lateinit var lurkerRef: Ref.ObjectRef<Fragment?>
    lateinit var activity: FragmentActivity
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            activity.supportFragmentManager.beginTransaction()
                .remove(lurkerRef.element!!)
                .commitAllowingStateLoss()
        }
    }
}
