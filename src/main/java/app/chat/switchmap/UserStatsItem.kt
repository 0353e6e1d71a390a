/*
 * Renders a full-width header row for a user's content grid with two controls backed by live data
 * in a shared TopicViewState: a layout toggle that flips pageCount between 0 and 1, and a pair of
 * tabs that set position to 0 or 1. The row redraws its toggle icon directly on click and restyles
 * the tabs through an observer on position. Binding installs that observer and unbinding removes
 * it, so each item keeps at most one attached. A click on the parent layout publishes the clicked
 * view's parent as anchorView.
 */
package app.chat.switchmap

import android.graphics.Color
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.content.label.TopicViewState
import app.layout.binding.ItemUserTopIndicateBinding as UserStatsBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import unnamed.setOnDebouncedClickListener
import com.yalantis.ucrop.R

class UserStatsItem(val userDetail: TopicViewState) : BaseCellModel<UserStatsItem.UserStatsHolder>() {

    /**
     * Observer on position for the current holder; null while unbound.
     */
    private var statsObserver: UserStatsObserver? = null

    override fun onBind(holder: UserStatsHolder) {
        val layoutParams = holder.itemView.layoutParams
        // In a staggered grid the row spans every column; other layout managers leave the params
        // untouched.
        if (layoutParams != null && layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
            holder.itemView.layoutParams = layoutParams
        }
        super.onBind(holder)
        updateIcon(userDetail, holder)
        holder.binding?.toggleLayout?.setOnClickListener {
            // A value of 1 switches to 0, and any other value, including null, switches to 1. The
            // icon is redrawn right away because nothing observes pageCount here.
            if (userDetail.pageCount.value == 1) {
                userDetail.pageCount.value = 0
                refreshHolder(this, userDetail, holder)
            } else {
                userDetail.pageCount.value = 1
                refreshHolder(this, userDetail, holder)
            }
        }
        // Drop an observer left from an earlier bind before adding a new one, so two binds without
        // an unbind do not leave two observers restyling different holders.
        statsObserver?.let { userDetail.position.removeObserver(it) }
        // observeForever delivers the current position at once if one has been set, so the tabs
        // are styled during bind.
        statsObserver = UserStatsObserver(holder).also { userDetail.position.observeForever(it) }
        holder.binding?.offTab?.setOnClickListener { userDetail.position.value = 0 }
        holder.binding?.onTab?.setOnClickListener { userDetail.position.value = 1 }
        holder.binding?.parentLayout?.setOnDebouncedClickListener {
            userDetail.anchorView.value = it?.parent as View
        }
    }

    private fun updateIcon(state: TopicViewState, holder: UserStatsHolder) {
        // pageCount 0 shows the two-column icon; 1, null or any other value shows the one-column
        // icon.
        if (state.pageCount.value == 0) {
            holder.binding?.icon?.setImageResource(R.drawable.home_stats_two_columns)
        } else {
            holder.binding?.icon?.setImageResource(R.drawable.home_stats_one_column)
        }
    }

    override fun onUnbind(holder: UserStatsHolder) {
        statsObserver?.let { userDetail.position.removeObserver(it) }
        statsObserver = null
        super.onUnbind(holder)
    }

    override fun createViewHolderFactory(): ViewHolderCreator<UserStatsHolder> {
        return UserStatsCreator
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_user_top_indicate
    }

    class UserStatsHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding = DataBindingUtil.bind<UserStatsBinding>(itemView)
    }

    object UserStatsCreator : ViewHolderCreator<UserStatsHolder> {
        override fun create(view: View) = UserStatsHolder(view)
    }

    class UserStatsObserver(val holder: UserStatsHolder) : Observer<Int> {
        /**
         * 0 highlights offTab and 1 highlights onTab, while the other tab gets grey text and a
         * transparent background (color 0). Null or any other value changes nothing.
         */
        override fun onChanged(page: Int?) {
            when (page) {
                0 -> {
                    holder.binding?.offTab?.background =
                        ResourceUtils.getDrawable(R.drawable.home_stats_tab_selected_bg)
                    holder.binding?.offTab?.setTextColor(Color.WHITE)
                    holder.binding?.onTab?.setTextColor(
                        ResourceUtils.getColor(
                            R.color.color_999999
                        )
                    )
                    holder.binding?.onTab?.setBackgroundColor(0)
                }
                1 -> {
                    holder.binding?.onTab?.background =
                        ResourceUtils.getDrawable(R.drawable.home_stats_tab_selected_bg)
                    holder.binding?.onTab?.setTextColor(Color.WHITE)
                    holder.binding?.offTab?.setTextColor(
                        ResourceUtils.getColor(
                            R.color.color_999999
                        )
                    )
                    holder.binding?.offTab?.setBackgroundColor(0)
                }
            }
        }


    }

    companion object {
        private fun refreshHolder(
            item: UserStatsItem,
            state: TopicViewState,
            holder: UserStatsHolder
        ) {
            item.updateIcon(state, holder)
        }
    }
}
