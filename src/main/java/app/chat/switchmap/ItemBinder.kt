/*
 * Contract for filling a holder of type H from data of type D.
 */
package app.chat.switchmap

interface ItemBinder<H, D> {
    fun bind(holder: H, data: D)
}
