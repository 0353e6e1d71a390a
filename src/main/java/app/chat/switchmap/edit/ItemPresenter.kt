/*
 * Contract for a presenter that gets exposure callbacks, preloads images, binds to a
 * FullContentController and supplies an id source.
 */
package app.chat.switchmap.edit

import app.chat.switchmap.FullContentController
import app.chat.switchmap.ExposureTracker as PlayerControl

interface ItemPresenter : PlayerControl {
    fun preloadImage(controller: FullContentController)
    fun bind(controller: FullContentController)


    fun getIdProvider(): IdProvider

    interface IdProvider {
        fun getId(): String
    }

}
