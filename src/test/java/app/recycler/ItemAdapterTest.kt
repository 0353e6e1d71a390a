/*
 * Exercises ItemAdapter inside a real RecyclerView. The tests cover routing a click to the binder
 * registered for the holder's class, the insert and remove notifications sent when the model list
 * is replaced, and the order of footers, the pinned section, items, the load-more cell and headers
 * in models. Holders exist only after show has measured and laid the list out, so show must be
 * called after the items are set and before any findViewHolderForAdapterPosition.
 */
package app.recycler

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.list.ClickableCell
import app.list.LoadMoreCell
import app.recycler.binder.CementBinder
import app.util.AppContextHolder
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemAdapterTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AppContextHolder.init(app, null)

    /**
     * Gives the list a fixed 1080x4000 size and lays it out once, so the adapter creates and binds
     * holders for the visible positions; without this, findViewHolderForAdapterPosition returns
     * null.
     */
    private fun show(adapter: ItemAdapter) = RecyclerView(app).apply {
        layoutManager = LinearLayoutManager(app)
        this.adapter = adapter
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    @Test
    fun clickOnABoundViewReachesTheBinderOfThatHolderClassWithItsPositionAndModel() {
        val cells = listOf(ClickableCell(), ClickableCell(), ClickableCell())
        val adapter = ItemAdapter()
        val clicks = mutableListOf<Pair<Int, BaseItem<*>>>()
        // The binder is chosen by the holder class given to CementBinder, and onBind returns the
        // view whose clicks it receives, here the holder's controller.
        adapter.addBinder(object : CementBinder<ClickableCell.ErrViewHolder>(ClickableCell.ErrViewHolder::class.java) {
            override fun onBind(holder: ClickableCell.ErrViewHolder): View? = holder.controller
            override fun onClick(view: View, holder: ClickableCell.ErrViewHolder, position: Int, rawModel: BaseItem<*>) {
                clicks += position to rawModel
            }
        })
        // onBind here throws, so binding a ClickableCell holder through this binder would fail the
        // test; the clicks must reach only the binder of the matching class.
        adapter.addBinder(object : CementBinder<LoadMoreCell.LoadMoreViewHolder>(LoadMoreCell.LoadMoreViewHolder::class.java) {
            override fun onBind(holder: LoadMoreCell.LoadMoreViewHolder): View = error("not a holder of this binder")
            override fun onClick(view: View, holder: LoadMoreCell.LoadMoreViewHolder, position: Int, rawModel: BaseItem<*>) {}
        })
        adapter.setItems(cells)
        val list = show(adapter)

        (list.findViewHolderForAdapterPosition(1) as ClickableCell.ErrViewHolder).controller!!.performClick()

        // One click gives exactly one callback, with adapter position 1 and the very model object
        // placed at that position.
        assertEquals(1, clicks.size)
        assertEquals(1, clicks[0].first)
        assertSame(cells[1], clicks[0].second)
    }

    @Test
    fun replacingTheListMovesOnlyTheItemsThatCameAndWent() {
        val (a, b, c, d) = listOf(ClickableCell(), ClickableCell(), ClickableCell(), ClickableCell())
        val adapter = ItemAdapter()
        adapter.replaceAllModels(listOf(a, b, c))
        val events = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { events += "+$start/$count" }
            override fun onItemRangeRemoved(start: Int, count: Int) { events += "-$start/$count" }
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) { events += "~$start/$count" }
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) { events += "$from>$to" }
        })

        // The expected events trace the diff from [a, b, c] to [a, c, d]: d is inserted at 3
        // behind c, then b is removed at 1. a and c are the same instances, so they raise no
        // change or move.
        adapter.replaceAllModels(listOf(a, c, d))

        assertEquals(listOf(a, c, d), adapter.models)
        assertEquals(listOf("+3/1", "-1/1"), events)
    }

    @Test
    fun sectionsSitBetweenFootersAndHeadersAndTheLoadMoreCellAfterTheItems() {
        val adapter = ItemAdapter()
        val footer = ClickableCell()
        val header = ClickableCell()
        val pinned = ClickableCell()
        adapter.addFooter(footer)
        adapter.addHeader(header)
        adapter.setPinnedSection(pinned)
        // With no items yet, the pinned section stands between the footer and the header: the
        // footer added first is at index 0 and the header is at the end.
        adapter.refreshPlaceholder()
        assertEquals(listOf(footer, pinned, header), adapter.models)

        val items = listOf(ClickableCell(), ClickableCell())
        // The items take the pinned section's place, so the list becomes the footer, both items,
        // then the header.
        adapter.setItemsInternal(items, true)
        assertEquals(listOf(footer) + items + header, adapter.models)

        val more = LoadMoreCell()
        // Appending the same load-more cell twice leaves a single copy, placed after the items and
        // before the header.
        adapter.appendLoadMore(more)
        adapter.appendLoadMore(more)
        assertEquals(listOf(footer) + items + listOf(more, header), adapter.models)
    }
}
