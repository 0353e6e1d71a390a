/*
 * Declares a single bind step that fills a holder of type H.
 */
package app.ui.popup

import app.recycler.ItemViewHolder

interface ItemBinder<H : ItemViewHolder> {
    fun bind(holder: H)
}
