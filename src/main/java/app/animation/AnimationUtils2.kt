package app.animation

import android.view.View
import android.view.animation.AnimationUtils

/** Plays view animations from resources. */
object AnimationUtils2 {
    /** Plays the animation resource once on the view; nothing happens without a view. */
    fun playAnimation(view: View?, animRes: Int) {
        view ?: return
        view.startAnimation(AnimationUtils.loadAnimation(view.context, animRes))
    }
}
