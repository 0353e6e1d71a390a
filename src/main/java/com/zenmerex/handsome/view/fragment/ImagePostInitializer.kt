/*
 * Clears all padding on the item view of a PkItemController row. The post value is not read.
 */
package com.zenmerex.handsome.view.fragment

import com.zenmerex.router.dynamic.Dynamic
import app.dynamic.scoreitem.PkItemController

object ImagePostInitializer : Function2<PkItemController.PkViewHolder, Dynamic, Unit> {
    override fun invoke(holder: PkItemController.PkViewHolder, value: Dynamic) {
        holder.itemView.setPadding(0, 0, 0, 0)
    }
}
