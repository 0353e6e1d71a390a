/*
 * Cancels the Timer held in timerHolder once the observed owner is destroyed; timerHolder must be
 * assigned, holding a Timer, before that happens.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref.ObjectRef
import java.util.Timer

class AutoSwipeLifecycleObserver : LifecycleEventObserver {
    lateinit var timerHolder: ObjectRef<*>

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (source.lifecycle.currentState === Lifecycle.State.DESTROYED) {
            (timerHolder.element as Timer).cancel()
        }
    }

}
