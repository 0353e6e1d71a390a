/*
 * Binds a score-style post row by removing all padding from its item view. It reads only the
 * holder, never the post.
 */
package com.zenmerex.handsome.view.fragment

import com.zenmerex.router.dynamic.Dynamic
import app.dynamic.scoreitem.DynamicScoreItemController

object DynamicPostInitializer : Function2<DynamicScoreItemController.ViewHolder, Dynamic, Unit> {
    override fun invoke(holder: DynamicScoreItemController.ViewHolder, value: Dynamic) {
        holder.itemView.setPadding(0, 0, 0, 0)
    }
}
