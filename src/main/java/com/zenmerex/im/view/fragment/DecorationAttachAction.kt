/*
 * A stateless function object that attaches a new SpacingItemDecoration to whichever RecyclerView
 * it is invoked with.
 */
package com.zenmerex.im.view.fragment

import androidx.recyclerview.widget.RecyclerView

object DecorationAttachAction : Function1<RecyclerView, Unit> {

    private fun addDecoration(recyclerView: RecyclerView) {
        recyclerView.addItemDecoration(SpacingItemDecoration())
    }

    override fun invoke(recyclerView: RecyclerView) {
        addDecoration(recyclerView)
    }

}
