package app.chat.switchmap

import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.zenmerex.adventive.barrage.BarrageEntity
import com.zenmerex.handsome.view.widget.BarrageSendTrigger
import com.zenmerex.router.dynamic.Topic
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class FullContentController {

    /**
     * Ignores every trigger state it receives.
     */
    object BarrageSendCallback : (BarrageSendTrigger.TriggerState) -> Unit {
        override fun invoke(it: BarrageSendTrigger.TriggerState) {

        }
    }

    /**
     * Hides and shrinks the Lottie view once the fade reaches its end; a null target makes every
     * call a no-op.
     */
    private class LottieFadeListener constructor(private val targetView: LottieAnimationView?) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // Only the frame where the fraction is exactly 1f acts, so earlier frames leave the
            // view untouched.
            if (animation.animatedFraction == 1f) {
                targetView?.g()
                targetView?.visibility = View.GONE
                targetView?.setSize(1f, 1f)
            }
        }


    }

    object TopicTitleMapper : (Topic) -> CharSequence {
        override fun invoke(topic: Topic): CharSequence = topic.title
    }

    /**
     * Returns the same list instance it receives, without copying it.
     */
    object BarrageListIdentity : (List<BarrageEntity>) -> List<BarrageEntity> {

        override fun invoke(list: List<BarrageEntity>): List<BarrageEntity> = list

    }

}

/**
 * Logs only the exception's toString(), so the stack trace is not logged.
 */
private class AppearErrorHandler constructor(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("appearTotal...error",  exception.toString())
    }
}
