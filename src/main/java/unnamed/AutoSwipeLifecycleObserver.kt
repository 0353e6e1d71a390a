package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import f.y.d.x
import java.util.Timer

class AutoSwipeLifecycleObserver : LifecycleEventObserver {
    lateinit var timerHolder: x<*>

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // The timer is cancelled only once the owner is DESTROYED; every other event leaves it
        // running.
        if (source.lifecycle.currentState === Lifecycle.State.DESTROYED) {
            (timerHolder.a as Timer).cancel()
        }
    }

}
