/*
 * Supplies the whole meme panel as one list: a heading, every meme from MemeRepository, a second
 * heading, every emoji of the People group, then an empty cell at the end. The view model hands
 * the list framework a ListState that carries this loader and a callback that sets a seven-column
 * grid on the RecyclerView.
 */
package meme.panel.source

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ResourceUtils
import app.util.AppContextHolder
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.emoji.MemeRepository
import meme.panel.item.EmoJiItem
import meme.panel.item.EmptyItem
import meme.panel.item.MemeItem
import meme.panel.item.TitleItem
import app.recycler.BaseItem
import com.example.memelibs.R

class MemePanelSource : PagingListViewModel() {

    /**
     * Built anew on each read, so every access gets a fresh ListState and loader.
     */
    override val pagingState: ListState get() {
        val pagingState = ListState()
        pagingState.enabled = false
        pagingState.scrollCallback = { PanelGridSetup.setupLayoutManager(it) }
        pagingState.pagingSource = MemePanelLoader()
        return pagingState
    }

    private object PanelGridSetup {
        fun setupLayoutManager(view: RecyclerView) {
            view.layoutManager =
                GridLayoutManager(AppContextHolder.getAppContext(), 7)
        }
    }

    private class MemePanelLoader : PagedListSource {
        /**
         * loadType is not read, so every load returns the same full list.
         */
        override suspend fun fetchData(loadType: PagedListSource.LoadType): List<BaseItem<*>> {
            val source = ArrayList<BaseItem<*>>()

            val waOuTitle = ResourceUtils.getString(R.string.meteor_meme_wa_ou_title)
            source.add(TitleItem(waOuTitle))

            // A null info object or null list adds nothing, leaving the heading with no items
            // below it.
            MemeRepository.loadMemeInfo()?.meme?.forEach {
                source.add(MemeItem(it))
            }

            val emoJiTitle = ResourceUtils.getString(R.string.meteor_meme_emo_ji_title)
            source.add(TitleItem(emoJiTitle))
            MemeRepository.loadEmojiInfo()?.People?.forEach {
                source.add(EmoJiItem(it))
            }

            // Added even when both groups are empty.
            source.add(EmptyItem())
            return source
        }
    }
}
