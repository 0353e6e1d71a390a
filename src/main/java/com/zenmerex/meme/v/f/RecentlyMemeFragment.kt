/*
 * Shows the recently used memes supplied by the RecentMemeSource view model and reacts to taps on
 * them. A tap on a meme item sends its credentialName to the registered listener and then moves
 * that meme to the front of a JSON list stored in MMKV. The click binder is registered in
 * loadData, after the base class has loaded. refresh reloads the view model only while the
 * fragment is attached.
 */
package com.zenmerex.meme.v.f

import android.view.View
import com.example.memelibs.R
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.meme.model.bean.Meme
import com.zenmerex.meme.model.bean.MeteorMemeInfo
import com.tencent.mmkv.MMKV
import app.navigation.ActivityUtils
import app.list.PagingListViewModel
import app.network.Http
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import meme.panel.item.MemeItem
import meme.panel.item.MemeItem.MemeViewHolder
import meme.panel.source.RecentMemeSource
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecentlyMemeFragment : BaseTabOptionListV2Fragment<RecentMemeSource>() {


    interface OnEmoJiClickListener {
        fun onEmoJiClick(emoJi: String?)
    }

    /**
     * Stays null until setEmoJiClickListener is called; a tap without a listener still saves the
     * meme as recent.
     */
    private var emoJiClickListener: OnEmoJiClickListener? = null

    fun setEmoJiClickListener(onEmoJiClickListener: OnEmoJiClickListener) {
        emoJiClickListener = onEmoJiClickListener
    }

    /**
     * Acts only on a MemeItem whose meme is non-null; any other model is ignored. The listener is
     * notified before the save is launched.
     */
    private fun onMemeClicked(model: BaseItem<*>) {
        if (model is MemeItem) {
            val meme = model.meme
            meme?.let {
                emoJiClickListener?.onEmoJiClick(it.credentialName)
                handleSaveEmoJi(it)
            }
        }
    }

    private fun registerItemClick() {
        getAdapter().let {
            // onBind returns the whole itemView, so a tap anywhere on a MemeViewHolder row reaches
            // onMemeClicked with the raw model.
            it.register(object : CementBinder<MemeViewHolder>(MemeViewHolder::class.java) {
                override fun onClick(
                    v: View,
                    vh: MemeViewHolder,
                    clickedPosition: Int,
                    rawModel: BaseItem<*>
                ) {
                    onMemeClicked(rawModel)
                }

                override fun onBind(vh: MemeViewHolder): View {
                    return vh.itemView
                }
            })
        }
    }


    // Puts the meme at the front of the recently used list kept in MMKV
    private fun handleSaveEmoJi(meme: Meme) {
        // Runs on Dispatchers.Default in the view model's scope. The lock on the MemeFragment
        // class stops two quick taps from reading the same old JSON, which would let one write
        // overwrite the other's insert.
        ActivityUtils.scopeOf(viewModel).launch(Dispatchers.Default) {
            synchronized(MemeFragment::class.java) {
            val json = MMKV.defaultMMKV().decodeString("_key_recently_user_meme")
            // A missing or empty value starts a new list that holds only this meme.
            if (json.isNullOrEmpty()) {
                val memes = CopyOnWriteArrayList<Meme>()
                memes.add(meme)
                val meteorMemeInfo = MeteorMemeInfo(memes)
                MMKV.defaultMMKV().encode(
                    "_key_recently_user_meme",
                    Http.gson?.toJson(meteorMemeInfo)
                )
            } else {
                val meteorMemeInfo =
                    Http.gson?.fromJson(json, MeteorMemeInfo::class.java)
                meteorMemeInfo?.let {
                    // A duplicate is found by Meme equality and removed before the insert. For
                    // example, stored [A, B, C] and tapping B gives [A, C] and then [B, A, C].
                    // Tapping a new D gives [D, A, B, C].
                    if (it.meme?.contains(meme) == true) {
                        if (it.meme?.remove(meme) == true) {
                            ActivityUtils.logObject("-----handleSaveEmoJi----当前相同，删除成功")
                        }
                    }
                    it.meme?.add(0, meme)

                    MMKV.defaultMMKV().encode(
                        "_key_recently_user_meme",
                        Http.gson?.toJson(meteorMemeInfo)
                    )

                }

            }
            }

        }
    }

    /**
     * The isAdded check skips the reload when the fragment is detached.
     */
    fun refresh(){
        if (this.isAdded){
            ActivityUtils.scopeOf(viewModel).launch {
                viewModel.refresh()
                ActivityUtils.logObject("---RecentlyMemeFragment--refresh-")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.f_recently_meme_layout
    }

    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return RecentMemeSource::class.java
    }

    override fun loadData() {
        super.loadData()
        registerItemClick()

    }


    override fun onDestroyView() {
        super.onDestroyView()

    }
}
