package app.animation

import android.view.View
import android.view.animation.AnimationUtils

object AnimationUtils2 {
    /**
     * Starts the animation resource animId on view; a null view is left alone.
     */
    @JvmStatic
    fun playAnimation(view: View?, animId: Int) {
        view?.startAnimation(AnimationUtils.loadAnimation(view.context, animId))
    }
}
