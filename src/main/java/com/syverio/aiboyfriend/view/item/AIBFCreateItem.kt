/*
 * Shows a create button as a list cell; each tap starts creation from the list on the main thread,
 * and release() cancels whatever run is still going.
 */
package com.syverio.aiboyfriend.view.item

import android.view.View
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.syverio.aiboyfriend.AiBoyFriendInitializer
import com.syverio.aiboyfriend.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The last page of the create-or-select list: makes a new companion, while there is room for one. */
class AIBFCreateItem : BaseItem<AIBFCreateItem.ViewHolder>() {
    /**
     * The only handle on the run; GlobalScope ties it to no lifecycle, so it runs until it ends or
     * is cancelled here.
     */
    private var job: Job? = null

    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val createView: View = itemView.findViewById(R.id.tv_create_ai_bf)
    }

    override fun getLayoutRes() = R.layout.item_ai_bf_create

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        holder.createView.setOnClickListener {
            // Any earlier run is cancelled first, so a repeated tap restarts creation instead of
            // running it twice.
            job?.cancel()
            job = GlobalScope.launch(Dispatchers.Main) { AiBoyFriendInitializer.createFromList() }
        }
    }

    fun release() {
        job?.cancel()
    }
}
