/*
 * Clears all padding on a DynamicGraphicController item view whenever its item-action hook fires.
 * Nothing else about the view changes.
 */
package com.zenmerex.handsome.view.fragment

import app.dynamic.scoreitem.DynamicGraphicController

class DynamicPostCallback : DynamicGraphicController.ItemActionListener {
    override fun onItemAction(holder: DynamicGraphicController.GraphicViewHolder, value: DynamicGraphicController) {
        holder.itemView.setPadding(0, 0, 0, 0)
    }
}
