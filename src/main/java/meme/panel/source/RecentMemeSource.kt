/*
 * Builds one row of at most seven memes. It takes the memes stored as recently used in MMKV as
 * JSON first, then fills the row with memes from MemeRepository that are not among them. The
 * loader keeps a comma-joined string of the credential names already shown so it can skip those,
 * and the view model wires it to a seven-column grid through ListState.
 */
package meme.panel.source

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppContextHolder
import app.network.Http
import app.list.ListState
import app.list.PagedListSource
import app.list.PagingListViewModel
import app.emoji.MemeRepository
import meme.panel.item.MemeItem
import app.recycler.BaseItem
import com.zenmerex.meme.model.bean.MeteorMemeInfo
import com.tencent.mmkv.MMKV

class RecentMemeSource : PagingListViewModel() {

    override val pagingState: ListState get() {
        val pagingState = ListState()
        pagingState.enabled = false
        pagingState.scrollCallback = { RecentGridSetup.setupLayoutManager(it) }
        pagingState.pagingSource = RecentMemeLoader()
        return pagingState
    }

    private object RecentGridSetup {
        fun setupLayoutManager(view: RecyclerView) {
            view.layoutManager =
                GridLayoutManager(AppContextHolder.getAppContext(), 7)
        }
    }

    private class RecentMemeLoader : PagedListSource {
        // Fills one row of seven: recently used memes first, then the remaining ones not already shown
        override suspend fun fetchData(loadType: PagedListSource.LoadType): List<BaseItem<*>> {
            val source = ArrayList<BaseItem<*>>()
            // Holds names as "a,ab," and the filter puts a comma in front, so each name matches
            // whole: ",a,ab," contains ",ab," but not ",b,".
            val escapeSet = StringBuilder()
            val recentlyMemeInfo =
                MMKV.defaultMMKV()
                    .decodeString("_key_recently_user_meme")
            if (!recentlyMemeInfo.isNullOrEmpty()) {
                val gson = Http.instance.gson
                // If Gson is null or the stored value parses to nothing, the recent part is
                // skipped and the row fills from the repository alone.
                val memeInfo = gson?.fromJson(recentlyMemeInfo, MeteorMemeInfo::class.java)
                memeInfo?.meme?.let { meme ->
                    for (recentMeme in meme) {
                        source.add(MemeItem(recentMeme))
                        escapeSet.append("${recentMeme.credentialName},")
                        // Seven matches the grid's column count, so a long recent list never
                        // spills into a second row.
                        if (source.size >= 7) {
                            return source
                        }
                    }
                }
            }


            if (source.size >= 7) {
                return source
            }
            MemeRepository.loadMemeInfo()?.meme?.let { meme ->
                for (deepMeme in meme.filterIndexed { i, deepMeme ->
                    !",$escapeSet".contains(",${deepMeme.credentialName},")
                }) {
                    source.add(MemeItem(deepMeme))
                    if (source.size >= 7) {
                        return source
                    }
                }
            }

            // Reached when recent and repository memes together number fewer than seven.
            return source
        }
    }
}
