package app.animation

import android.view.View
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes

/** Plays an animation resource once on a view (the like icon's pop); no view, no animation. */
object AnimationUtils2 {
    fun playAnimation(view: View?, @AnimRes anim: Int) {
        view ?: return
        view.clearAnimation()
        view.startAnimation(AnimationUtils.loadAnimation(view.context, anim))
    }
}
