/*
 * Gives Glide a 500 ms fade-in for every drawable load, with cross-fading of the previous image
 * turned off; the data source is ignored, so images from the memory cache fade in too.
 */
package com.zenmerex.dynamic.view.fragment

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

object FadeTransitionFactory : TransitionFactory<Drawable> {
    override fun build(dataSource: DataSource?, isFirstResource: Boolean): Transition<Drawable> {
        return DrawableCrossFadeTransition(500, false)
    }
}
