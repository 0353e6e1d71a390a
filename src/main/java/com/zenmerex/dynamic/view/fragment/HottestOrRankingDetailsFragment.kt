/*
 * A post-list tab page backed by PostListViewModel and configured from its arguments in onCreate.
 * initView then wires three things: a data-loaded callback, the score option observer and a scroll
 * listener. The scroll listener records whether the list is at its top and tells the parent
 * HottestOrRankingInnerFragment to show or hide its toolbar. handleShowCover takes the media of
 * the first list item and passes it to the grandparent HottestOrRankingFragment as its cover. It
 * runs after each load and on tab resume and pause.
 */
package com.zenmerex.dynamic.view.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.dynamic.Media
import com.zenmerex.router.loadServer
import kit.app.ViewModelScopes
import kit.app.base.BaseViewModel
import kit.app.post.list.item.PostItem
import kit.app.post.list.item.PostMediaItem
import kit.app.post.viewmodel.PostListViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HottestOrRankingDetailsFragment : BaseTabOptionListV2Fragment<PostListViewModel>() {
    /**
     * Starts true before any scroll event; the parent reads it through isAtTop when this tab
     * becomes current.
     */
    private var atTop = true
    fun setupRefresh() {
        // Every completed load picks the cover again from the new first item.
        viewModel.setOnDataLoadedListener {
            handleShowCover()
        }
    }

    override fun onTabResume() {
        super.onTabResume()
        handleShowCover()
    }

    override fun onTabPause() {
        super.onTabPause()
        // Pause also runs the lookup; each run reads only this fragment's own first item.
        handleShowCover()
    }

    fun restoreArguments() {
        // These keys match the Bundle built in HottestOrRankingInnerFragment.buildTabs; a missing
        // argument passes null to the setter.
        viewModel?.setPostType(arguments?.getString("post_type_key"))
        viewModel?.setPostSort(arguments?.getString("post_sort_key"))
        viewModel?.setCategory(arguments?.getParcelable("category_key"))
        viewModel?.setDay(arguments?.getParcelable("day_key"))
    }

    fun observeScoreOption() {
        loadServer(IDynamic::class.java).fetchScoreOptionLiveData().observe(this, Observer {
            // The new sort applies only when the post type argument is "4" and the sort has
            // changed. The option stays set, so a tab that starts later takes it too; the screen
            // resets it to null when it goes, and the let skips null.
            it?.let { option ->
                if (viewModel.getPostSort() != option
                        && arguments?.getString("post_type_key") == "4") {
                    viewModel.setPostSort(option)
                    viewModel.refresh()
                }
            }
        })
    }

    fun addScrollListener() {
        getRecyclerView()?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(-1) is false when nothing lies above, so top is true only at
                // the very start of the list.
                var top = recyclerView.canScrollVertically(-1)
                    .not()
                // The parent skips repeated values, so calling on every scroll event only animates
                // when the state flips.
                setAtTop(top)
                if (isAtTop()) { // 在顶部的时候，展示toolbar

                    (parentFragment as? HottestOrRankingInnerFragment)?.setToolbarVisible(
                            true)
                } else { //不在顶部的时候 隐藏toolbar

                    (parentFragment as? HottestOrRankingInnerFragment)?.setToolbarVisible(false)
                }
            }
        })
    }

    fun handleShowCover() {
        if (isAdded) {
            // The isAdded check runs only at launch. The coroutine then waits 200 ms before
            // reading whatever the adapter holds at that moment.
            ViewModelScopes.getScope(viewModel).launch {
                delay(200)
                val item = getListAdapter()?.getItems()?.firstOrNull()
                var media: Media? = null
                // A media item uses its own media index, bounds-checked. With 3 medias, index 1
                // gives medias[1]; index 3 fails the size check and gives null.
                if (item is PostMediaItem) {
                    val medias = item.getPost().getMedias()
                    media =
                            medias.takeIf {
                                it.size > item.getMediaIndex()
                            }
                                    ?.run {
                                        this[item.getMediaIndex()]
                                    }
                } else if (item is PostItem) {
                    // A plain post item uses its first media, which is null when the list is
                    // empty.
                    media = item.getPost().getMedias().firstOrNull()
                }
                // With no media, or with no grandparent of that type, the current cover is left as
                // it is.
                if (media != null) {
                    (parentFragment?.parentFragment as? HottestOrRankingFragment)?.loadCover(media)
                }
            }
        }
    }


    fun isAtTop() = atTop

    fun setAtTop(atTop: Boolean) {
        this.atTop = atTop
    }

    override fun viewModelClass(): Class<out BaseViewModel> {
        return PostListViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreArguments()
    }

    override fun initView() {
        super.initView()
        // Items may draw into the list's padding area instead of being clipped at it.
        getRecyclerView().clipToPadding = false
        setupRefresh()
        observeScoreOption()
        addScrollListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
