/*
 * Binds a list item that shows a horizontal row of activity banners in a nested RecyclerView; each
 * ActivityItem shows a title and a Glide-loaded banner, and on click routes its url through
 * SchemeGoto. One FirstSetItemDecoration flag object per controller is shared by the
 * OffsetDecoration and the scroll listener that onBind installs. The decoration gives child 0 a
 * left offset only while the flag is false, then sets the flag. Scrolling past position 0 clears
 * the flag, so the next offset pass for position 0 applies the margin again. onBind rebuilds the
 * adapter, decorations and scroll listeners on every bind so recycled holders do not stack them.
 */
package com.zenmerex.discover.view.itemcontroller

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.discover.R
import com.zenmerex.discover.model.DiscoverApi
import com.zenmerex.router.scheme.SchemeGoto
import app.log.DebugLog as Logger
import app.recycler.BaseItem as CementModel
import app.recycler.CementBinderRegistry as CementAdapter
import app.recycler.ItemViewHolder as CementViewHolder
import app.recycler.ItemAdapter as SimpleCementAdapter
import app.util.ResourceUtils
import kotlin.jvm.Volatile

/**
 * Banners appear in the order of this list.
 */
class DiscoverActivityController(val activities: List<DiscoverApi.Activity>) :
    CementModel<DiscoverActivityController.ActivityListHolder>() {

    @Keep
    data class FirstSetItemDecoration(@Volatile var isSetItemDecoration: Boolean)

    /**
     * Created once per controller and handed to every OffsetDecoration this controller installs,
     * so all binds share one flag.
     */
    @Volatile
    private var itemDecoration = FirstSetItemDecoration(false)

    /**
     * Used by the scroll listener to reach the same flag instance the decoration reads.
     */
    fun getItemDecoration(): FirstSetItemDecoration {
        return itemDecoration
    }

    override fun getLayoutRes(): Int {
        return R.layout.layout_discover_activity_item
    }

    override fun createViewHolderFactory(): CementAdapter.ViewHolderCreator<ActivityListHolder> {
        return ActivityListHolderFactory
    }

    class ActivityListHolder(itemView: View) : CementViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_activity_title)
        val activityList: RecyclerView = itemView.findViewById(R.id.rv_list)
    }

    class ActivityItem(val activity: DiscoverApi.Activity) :
        CementModel<ActivityItem.ActivityItemHolder>() {
        override fun getLayoutRes(): Int {
            return R.layout.layout_activity_item
        }

        override fun createViewHolderFactory(): CementAdapter.ViewHolderCreator<ActivityItemHolder> {
            return ActivityHolderFactory
        }

        /**
         * 绑定点击事件
         */
        fun bindOnClick(holder: ActivityItemHolder) {
            holder.itemView.setOnClickListener {
                // A null url leaves the click with no effect.
                activity.url?.let { url -> SchemeGoto.handleSchemeGoto(url) }
            }
        }

        override fun onBind(holder: ActivityItemHolder) {
            super.onBind(holder)
            with(holder) {
                infoView.text = activity.title
                // Glide.with(view) ties the request to the view's lifecycle, and into() replaces
                // any earlier load on the same recycled ImageView.
                Glide.with(iconView)
                    .load(activity.banner_img_url)
                    .into(iconView)
            }
            bindOnClick(holder)
        }

        /**
         * A stateless singleton, so every bind shares one factory.
         */
        object ActivityHolderFactory : CementAdapter.ViewHolderCreator<ActivityItemHolder> {
            override fun create(view: View): ActivityItemHolder {
                return ActivityItemHolder(view)
            }
        }

        class ActivityItemHolder(itemView: View) : CementViewHolder(itemView) {
            val infoView: TextView = itemView.findViewById(R.id.tv_activity_info)
            val iconView: ImageView = itemView.findViewById(R.id.iv_activity_icon)
        }
    }

    override fun onBind(holder: ActivityListHolder) {
        super.onBind(holder)
        // A new layout manager and adapter on each bind, so the inner row starts again at position
        // 0 instead of keeping its old scroll state.
        val manager = LinearLayoutManager(holder.activityList.context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        val adapter = SimpleCementAdapter()
        holder.activityList.adapter = adapter
        holder.activityList.layoutManager = manager
        val items = activities.map { ActivityItem(it) }
        adapter.replaceAllModels(items)
        // Removes every decoration left on a recycled holder; otherwise each bind would add one
        // more OffsetDecoration.
        while (holder.activityList.itemDecorationCount > 0) {
            holder.activityList.removeItemDecorationAt(0)
        }
        holder.activityList.addItemDecoration(
            OffsetDecoration(
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_16),
                itemDecoration
            )
        )

        // Clears all scroll listeners on the inner list, including any attached by other code,
        // before adding this one.
        holder.activityList.clearOnScrollListeners()
        attachScrollListener(holder, manager)

    }

    fun attachScrollListener(holder: ActivityListHolder, manager: LinearLayoutManager) {

        holder.activityList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Returns NO_POSITION (-1) when nothing is laid out, so the check below does not
                // fire then.
                val firstVisiblePosition = manager.findFirstVisibleItemPosition()
                Logger.log("---handleRecyclerScroll-----${firstVisiblePosition}")
                // Example: after a scroll that makes item 2 the first visible, the flag becomes
                // false, and when item 0 is laid out again it gets the left offset once more.
                if (firstVisiblePosition > 0) {
                    getItemDecoration().isSetItemDecoration = false
                }
            }

        })
    }

    /**
     * A stateless singleton factory for the outer holder.
     */
    object ActivityListHolderFactory : CementAdapter.ViewHolderCreator<ActivityListHolder> {
        override fun create(view: View): ActivityListHolder {
            return ActivityListHolder(view)
        }
    }

    class OffsetDecoration(
        private val offset: Int,
        private val decoration: FirstSetItemDecoration
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            //首次进行左边距设置
            if (parent.getChildAdapterPosition(view) == 0) {
                Logger.log("----ActivityController---left---${decoration.isSetItemDecoration}")
                if (!decoration.isSetItemDecoration) {
                    //仅首次生效
                    decoration.isSetItemDecoration = true
                    // Only this pass for position 0 gets the left margin; other positions never
                    // get one.
                    outRect.left = offset
                }
            }
        }

    }

}
