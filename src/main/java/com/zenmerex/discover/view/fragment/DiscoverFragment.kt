/*
 * Hosts the discover tab: a paged list driven by a SiftPageProvider view model, with a search box,
 * a title bar and an optional newbie-task icon. loadData first lets the base class load, then tags
 * the page for GrowingIO analytics and wires the views. The title bar is pushed below the status
 * bar, and the search box opens a scheme. Favorite rows open their details through a router
 * service, and a view-model callback shows or hides the task icon. Every step looks up views
 * through requireView, so loadData must run while the fragment's view exists.
 */
package com.zenmerex.discover.view.fragment

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.ResourceUtils as DensityUtils
import app.account.binding.requireLogin
import app.analytics.GrowingIoHelper
import app.list.PagingListViewModel
import app.discover.sift.SiftPageProvider
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import com.bumptech.glide.Glide
import binding.mapper.FavoriteItem
import com.example.discover.R
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.discover.model.DiscoverApi
import com.zenmerex.router.collection.IFavoriteInfo
import com.zenmerex.router.loadServer
import com.zenmerex.router.scheme.SchemeDispatcher
import com.zenmerex.router.scheme.SchemeGoto

class DiscoverFragment : BaseTabOptionListV2Fragment<SiftPageProvider>() {
    override fun getLayoutId(): Int =
        R.layout.fragment_discover_layout
    override fun getViewModelClass(): Class<out PagingListViewModel> =
        SiftPageProvider::class.java

    override fun loadData() {
        super.loadData()
        GrowingIoHelper.setPageName2(this, "home_discover")
        adjustTitleBarInset()
        bindSearchClick()
        setupItemClickListener()
        observeNewBieTask()
    }

    // Places the title bar below the status bar
    fun adjustTitleBarInset() {
        // Re-anchors the bar's top to the root layout's top, with a margin equal to the status bar
        // height; for example, a 24dp status bar gives a 24dp gap.
        requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar).layoutParams =
            (requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                topToTop =
                    requireView().findViewById<ConstraintLayout>(R.id.discover_root).id
                topMargin = DensityUtils.getStatusBarHeight(context)
            }
    }

    fun bindSearchClick() {
        requireView().findViewById<EditText>(R.id.et_search).setOnClickListener(SearchClickListener)
    }

    /**
     * A singleton listener holds no fragment reference; each tap reports the click to VdsAgent and
     * hands the search scheme to SchemeGoto.
     */
    object SearchClickListener : View.OnClickListener {
        @Instrumented
        override fun onClick(v: View) {
            VdsAgent.onClick(this, v)
            SchemeGoto.handleSchemeGoto("handsome://showSearch")
        }

    }

    fun setupItemClickListener() {
        // Binds clicks on the whole item view of each FavoriteViewHolder and forwards the bound
        // item to openFavorite.
        getAdapter().register(object :
            CementBinder<FavoriteItem.FavoriteViewHolder>(
                FavoriteItem.FavoriteViewHolder::class.java
            ) {
            override fun onBind(holder: FavoriteItem.FavoriteViewHolder): View {
                return holder.itemView
            }

            override fun onClick(
                view: View,
                holder: FavoriteItem.FavoriteViewHolder,
                position: Int,
                item: BaseItem<*>
            ) {
                openFavorite(item)

            }
        })
    }


    fun observeNewBieTask() {
        // The view model calls this with a task or with null. Null hides the icon; otherwise the
        // icon is shown, its image is loaded with Glide and its click is rebound to this task.
        viewModel.onNewbieTaskClick = { newBieTask ->
            if (newBieTask == null) {
                requireView().findViewById<ImageView>(R.id.iv_new_bie_task).visibility =
                    View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_new_bie_task).visibility =
                    View.VISIBLE
                Glide.with(this).load(newBieTask.icon)
                    .into(requireView().findViewById<ImageView>(R.id.iv_new_bie_task))
                bindNewBieTaskClick(newBieTask)
            }
        }

    }

    /**
     * A tap does nothing when the task or its action is null; otherwise the action is dispatched
     * only inside the requireLogin block.
     */
    fun bindNewBieTaskClick(newBieTask: DiscoverApi.NewBieTask?) {
        requireView().findViewById<ImageView>(R.id.iv_new_bie_task)
            .setOnClickListener(object : View.OnClickListener {
                @Instrumented
                override fun onClick(v: View) {
                    VdsAgent.onClick(this, v)
                    newBieTask?.action?.let { action ->
                        requireLogin(this@DiscoverFragment) {
                            SchemeDispatcher.dispatch(action)
                        }
                    }
                }

            })
    }

    /**
     * Returns quietly for a null item, a non-FavoriteItem, a null favorite or a null id; otherwise
     * the IFavoriteInfo service starts with that id.
     */
    fun openFavorite(item: BaseItem<*>?) {
        item ?: return
        if (item !is FavoriteItem) {
            return
        }
        val favorite = item.favorite
        favorite?.let {
            val id = it.id
            id?.let {
                loadServer(this, IFavoriteInfo::class.java).start(it)
            }
        }
    }
}
