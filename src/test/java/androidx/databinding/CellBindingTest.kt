/*
 * Checks that an ItemAdapter of TextModelItems binds each row through data binding. The test lays
 * out a RecyclerView at a fixed 1080×2000 size so its rows exist, then reads the second row's
 * bound text view.
 */
package androidx.databinding

import android.app.Application
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.switchmap.TextModelItem
import app.recycler.ItemAdapter
import app.util.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CellBindingTest {
    @Test
    fun aListCellBoundThroughDataBindingShowsItsText() {
        val app: Application = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app, null)
        val adapter = ItemAdapter()
        adapter.setItems(listOf(TextModelItem("first"), TextModelItem("second")))
        val list = RecyclerView(app).apply {
            layoutManager = LinearLayoutManager(app)
            this.adapter = adapter
            // Measuring and laying out by hand makes the list create and bind its children without
            // a window, so position 1 has a holder to find.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 2000)
        }

        val holder = list.findViewHolderForAdapterPosition(1) as TextModelItem.TextModelHolder
        assertEquals("second", holder.binding.textView5.text.toString())
    }
}
