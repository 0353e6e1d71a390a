/*
 * Supplies one shared HolderCreator that wraps each inflated card view in a new ContentHolder.
 */
package app.chat.switchmap

import android.view.View
import app.recycler.CementBinderRegistry

class HolderCreator private constructor() : CementBinderRegistry.ViewHolderCreator<ContentCardAdapter.ContentHolder> {
    override fun create(it: View) = ContentCardAdapter.ContentHolder(it)

    companion object {
        val instance = HolderCreator()
    }
}
