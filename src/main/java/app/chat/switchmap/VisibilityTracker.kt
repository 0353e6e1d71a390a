/*
 * Turns RecyclerView scroll positions into exposure events for list items that implement
 * ExposureTracker. attach links one tracker to a list and its fragment. A single pre-draw pass and
 * every scroll call onScrolled, which compares the positions shown now with those kept from the
 * last pass and sends APPEAR, APPEARTOTAL, DISAPPEAR and DISAPPEARTOTAL. Fragment pause and resume
 * go to the items currently shown. A FRESH load through the wrapped paging source clears the kept
 * sets, so the next pass treats every shown row as new.
 */
package app.chat.switchmap

import android.util.Log
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.PagedListSource
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.view.fragment.ContentFullFragment

class VisibilityTracker : RecyclerView.OnScrollListener(), ViewTreeObserver.OnPreDrawListener {
    private lateinit var recyclerView: RecyclerView
    /**
     * Set from a ContentFullFragment's position; any nonzero value makes the next onScrolled pass
     * return without sending events, then drops back to 0.
     */
    private var pendingSkip: Int = 0
    /**
     * The last and total sets hold positions from earlier passes, and the current sets are rebuilt
     * on each pass. Entries are adapter indexes, so they follow positions rather than items.
     */
    private val lastVisible = HashSet<Int>()
    private val currentVisible = HashSet<Int>()
    private val lastFullyVisible= HashSet<Int>()
    private val currentFullyVisible= HashSet<Int>()
    private val totalDisappearSet= HashSet<Int>()
    private val currentDisappearing= HashSet<Int>()
    private val lastTotalDisappear= HashSet<Int>()
    private val currentTotalDisappear= HashSet<Int>()
    companion object Attacher {
        // Each call builds a new tracker, so attaching the same list twice gives two trackers that
        // both send events.
        fun attach(recyclerView: RecyclerView, fragment: BaseTabOptionListFragment) {
            VisibilityTracker().attach(recyclerView, fragment)
        }
    }
    fun attach(recyclerView: RecyclerView, fragment: BaseTabOptionListFragment) {
        if(fragment is ContentFullFragment){
            pendingSkip = fragment.position
        }
        // The pre-draw hook lets the first layout be checked before any scroll; onScrolled removes
        // it, so it fires at most once.
        recyclerView.viewTreeObserver.addOnPreDrawListener(this)
        recyclerView.addOnScrollListener(this)
        this.recyclerView = recyclerView

        // 订阅 Fragment 的暂停/恢复事件，转发给当前处于出现状态的条目
        fragment.setPauseCallback {
            // Only items in APPEAR or APPEARTOTAL are paused, and an exception from one item does
            // not stop the rest.
            collectItems(recyclerView)
                .filter {o-> o.getExposureState().let { it== ExposureTracker.ExposureState.APPEAR||it== ExposureTracker.ExposureState.APPEARTOTAL } }
                .forEach {
                    try {
                        it.pause()
                    } catch (e: Exception) {
                    }
                }
        }

        fragment.setResumeCallback {
            collectItems(recyclerView)
                .filter { o->o.getExposureState().let { it== ExposureTracker.ExposureState.APPEAR||it== ExposureTracker.ExposureState.APPEARTOTAL } }
                .forEach {
                    try {
                        it.resume()
                    } catch (e: Exception) {
                    }
                }
        }
        fragment.viewModel.let {
            val source=it.pagingSource
            // Loads still go to the fragment's previous source; the wrapper only adds the reset on
            // FRESH loads.
            it.pagingSource = (
                object : PagedListSource
                {
                override suspend fun fetchData(type: PagedListSource.LoadType): MutableList<BaseItem<*>>
                {

                    // After a refresh the same positions may hold other items, so clearing these
                    // sets makes the next pass send APPEAR and APPEARTOTAL for every shown row.
                    if(type== PagedListSource.LoadType.FRESH) {
                        lastVisible.clear()
                        totalDisappearSet.clear()
                        lastFullyVisible.clear()
                        lastTotalDisappear.clear()
                    }
                    return source?.fetchData(type)!!.toMutableList()
                }
            })
        }
    }

    private fun collectItems(
        view: RecyclerView
    ): List<ExposureTracker> {
        val adapter = view.adapter as ItemAdapter
        return adapter.models
            .filterIsInstance<ExposureTracker>()
    }

    fun fetchItemForPosition(view: RecyclerView, position: Int): ExposureTracker? {
        val adapter = view.adapter as ItemAdapter
        // Covers -1, which the layout manager reports for an empty list, and indexes past the end;
        // models that are not ExposureTracker also give null.
        return if (position < 0 || adapter.models.size<=position) {
            null
        } else {
            (adapter.getItem(position)) as? ExposureTracker
        }
    }


    override fun onPreDraw(): Boolean {
        onScrolled(recyclerView,0,0)
        return true
    }
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        recyclerView.viewTreeObserver.removeOnPreDrawListener(this)
        if(pendingSkip!=0){
            pendingSkip=0
            return
        }
        // The list must use a LinearLayoutManager or a subclass; any other manager fails this
        // cast.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstFullyVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lastFullyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

        // 构建当前可见集合
        currentVisible.clear()
        // With an empty list both ends are -1, so the set holds only -1, which
        // fetchItemForPosition maps to null.
        for(i in firstVisible..lastVisiblePosition){
            currentVisible.add(i)
        }

        // 构建当前完全可见集合
        currentFullyVisible.clear()
        for(i in firstFullyVisible..lastFullyVisiblePosition){
            currentFullyVisible.add(i)
        }

        // 处理新出现的可见项
        currentVisible
            .filter { it !in lastVisible }
            .forEach {
                val item = fetchItemForPosition(recyclerView, it)
                if (item != null) {
                    try {
                        item.setState(ExposureTracker.ExposureState.APPEAR)
                    } catch (e: Exception) {
                    }
                }
                lastTotalDisappear.remove(it)
            }

        // 处理新出现的完全可见项
        currentFullyVisible
            .filter { it !in lastFullyVisible }
            .forEach {
                val item = fetchItemForPosition(recyclerView, it)
                if (item != null) {
                    try {
                        item.setState(ExposureTracker.ExposureState.APPEARTOTAL)
                    } catch (e: Exception) {
                    }
                }
                totalDisappearSet.remove(it)
            }
        // 由完全可见变为部分可见的项
        currentDisappearing.clear()
        // Example: last pass visible {3,4,5,6} and fully visible {4,5}; this pass visible
        // {4,5,6,7} and fully visible {5,6}. Then 7 gets APPEAR, 6 gets APPEARTOTAL, 4 lands here
        // and gets DISAPPEAR, and 3 lands in currentTotalDisappear and gets DISAPPEAR followed by
        // DISAPPEARTOTAL.
        currentDisappearing.addAll(lastFullyVisible
            .asSequence()
            .filter { it !in currentFullyVisible && it in currentVisible }
        )
        // 不再可见的项
        currentTotalDisappear.clear()
        currentTotalDisappear.addAll(lastVisible
            .asSequence()
            .filter { it !in currentVisible  }
        )

        // 处理部分消失事件触发
        currentDisappearing
            .filter { it !in totalDisappearSet }
            .forEach {
                // Reached only for positions that are not in totalDisappearSet, which holds the
                // full-to-partial positions from the previous pass.
                val item = fetchItemForPosition(recyclerView, it)
                if (item != null) {
                    try {
                        item.setState(ExposureTracker.ExposureState.DISAPPEAR)
                    } catch (e: Exception) {
                    }
                }
                lastFullyVisible.remove(it)


            }

        // 处理完全消失事件触发
        currentTotalDisappear
            .asSequence()
            .filter { it !in lastTotalDisappear }
            .forEach {
                val item = fetchItemForPosition(recyclerView, it)
                if (item != null) {
                    try {
                        item.run {
                            // An item that leaves the screen gets both events in this order, so
                            // its handler sees DISAPPEAR before DISAPPEARTOTAL.
                            setState(ExposureTracker.ExposureState.DISAPPEAR)
                            setState(ExposureTracker.ExposureState.DISAPPEARTOTAL)
                        }
                    } catch (e: Exception) {
                    }
                }
                Log.e("fetchIItemForPosition",it.toString())
                this.lastVisible.remove(it)
            }
        // 更新状态记录
        this@VisibilityTracker.lastVisible.clear()
        // These copies replace the removals made inside the loops above, so the next pass compares
        // against exactly this pass's sets.
        this@VisibilityTracker.lastVisible.addAll(currentVisible)

        this.lastFullyVisible.clear()
        this.lastFullyVisible.addAll(currentFullyVisible)

        totalDisappearSet.clear()
        totalDisappearSet.addAll(currentDisappearing)

        lastTotalDisappear.clear()
        lastTotalDisappear.addAll(currentTotalDisappear)

    }
}
