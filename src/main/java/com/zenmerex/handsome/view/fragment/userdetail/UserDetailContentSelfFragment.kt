/*
 * Lists a user's content cards and reloads with a new userid when the account pair observed on tab
 * resume changes. Each load goes through filterItems, which attaches SelfItemBinder to every
 * ContentCardItem and adds or updates a single PrivateRadioItem footer from the activity-scoped
 * view model's mode. loadData wires card clicks to PictureDetailActivity, registers for favorite
 * changes and reports scroll direction through that view model.
 */
package com.zenmerex.handsome.view.fragment.userdetail

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.util.ResourceUtils
import app.navigation.ActivityUtils
import app.analytics.GrowingIoHelper
import app.chat.switchmap.ContentCardItem
import app.chat.switchmap.ItemBinder
import app.chat.switchmap.PrivateRadioItem
import app.content.label.TopicViewState as UserDetailViewModel
import app.list.PagedListSource
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.MainActivity
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import com.zenmerex.router.safeRegisteServer
import kotlinx.coroutines.launch

class UserDetailContentSelfFragment : UserDetailContentFragment(), IFavoriteChange {
    /**
     * Footer item created on the first filterItems call and reused afterwards; null until then.
     */
    var radioItem: PrivateRadioItem? = null
    private val feedBinder: ItemBinder<ContentCardItem.FeedHolder, Lists?> = SelfItemBinder()
    /**
     * Fires on each emitted pair: when second is present and either the two uids differ or first's
     * uid differs from the stored userid, first's uid becomes the new userid and the list reloads.
     */
    private val accountObserver = Observer<Pair<UserLiteModel?, UserLiteModel?>?> { accountTransform ->
        accountTransform?.second?.let { next ->
            if (accountTransform.first?.uid != next.uid ||
                    accountTransform.first?.uid != arguments?.getString("userid")) {
                arguments?.putString("userid", accountTransform.first?.uid)
                refresh()
            }
        }
    }

    override fun onTabResume() {
        super.onTabResume()
        // Each resume registers the observer again, with this fragment as lifecycle owner.
        loadServer<IAccount>(this).fetchCurAndPreUser().observe(this,
                accountObserver)
    }

    override suspend fun changed(uid: String, type: IFavoriteChange.Type) {
        // Only DELETE changes set the loading state; other types are ignored.
        if (type == IFavoriteChange.Type.DELETE) setLoading(true)
    }

    override suspend fun cooperatorChanged(uid: String, cooperatorUid: String, key: String, type: IFavoriteChange.Type) {
        // Any cooperator change sets loading, whatever its type.
        setLoading(true)
    }

    /**
     * Item 0 loses its left, right and top offsets, items 1 and 2 get a dp_0 top offset, and later
     * items such as position 5 get dp_10; bottom is never touched and a null rect is skipped.
     */
    override fun applyExtraOffsets(position: Int, column: Int, rect: Rect?) {
        if (position == 0) {
            rect?.right = 0
            rect?.left = 0
            rect?.top = 0
        } else {
            when (position) {
                1, 2 -> rect?.top = ResourceUtils.getDimensionPixelSize(R.dimen.dp_0)
                else -> rect?.top = ResourceUtils.getDimensionPixelSize(R.dimen.dp_10)
            }
        }
    }

    override fun filterItems(mutableList: List<BaseItem<*>>, loadType: PagedListSource.LoadType): List<BaseItem<*>> {
        mutableList.map {
            if (it is ContentCardItem) {
                it.extraBinder = feedBinder
            }
        }
        // Scoped to the activity, so this is the same instance the scroll listener reads and the
        // checkbox binder toggles; the fragment must be attached here.
        val userDetailViewModel: UserDetailViewModel? = ViewModelProvider(activity!!).get(UserDetailViewModel::class.java)
        // The footer is added once. Later loads update the existing radioItem and refresh it, so a
        // second footer is never added.
        if (getAdapter().getFooters().isEmpty()) {
            radioItem = PrivateRadioItem(userDetailViewModel?.mode?.value ?: 0)
            radioItem?.preCallback = CheckBoxBinder(userDetailViewModel)
            getAdapter().addFooter(radioItem!!)
        } else {
            radioItem?.state = userDetailViewModel?.mode?.value ?: 0
            getAdapter().updateItem(radioItem!!)
        }
        super.filterItems(mutableList, loadType)
        return mutableList
    }

    override fun loadData() {
        super.loadData()
        arguments?.getString("page_name")?.let { GrowingIoHelper.setPageName2(this, it) }
        getAdapter().registerBinder(object : CementBinder<ContentCardItem.FeedHolder>(ContentCardItem.FeedHolder::class.java) {
            override fun onBind(viewHolder: ContentCardItem.FeedHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: ContentCardItem.FeedHolder, position: Int, rawModel: BaseItem<*>) {
                val userID = arguments!!.getString("userid")!!
                val type = arguments!!.getInt("key_content_type", 1)
                val extra = Bundle()
                // Adapter positions are lowered by one, so a card at adapter position 3 opens at
                // index 2 of the ContentCardItem list passed below.
                extra.putInt("position", position - 1)
                extra.putBoolean("has_next",hasNext)
                extra.putLong("last_score",lastScore)
                extra.putLong("next_offset",nextOffset)
                extra.putString("from_page_name",GrowingIoHelper.getPageName(this@UserDetailContentSelfFragment))
                // Only ContentCardItem models are forwarded, each with a non-null item, along with
                // a repository built from userid, content type and this fragment's position.
                PictureDetailActivity.launch(extra, getAdapter().models.filterIsInstance(ContentCardItem::class.java).map { it.item!! },
                        UserDetailContentFragment.UserDetailListRepository(userID, type, this@UserDetailContentSelfFragment.position))
            }
        })
        if (activity is MainActivity) {
            // Bottom padding is added only when hosted in MainActivity.
            getRecyclerView().setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.dp_53))
        }
        ActivityUtils.getViewModelScope(viewModel).launch {
            safeRegisteServer<IFavoriteChange>(this@UserDetailContentSelfFragment)
        }
        getRecyclerView().addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val viewModel: UserDetailViewModel? = ViewModelProvider(activity!!).get(UserDetailViewModel::class.java)
                // visible is true only while scrolling down; upward scrolls and a zero dy set it
                // false.
                viewModel?.visible?.value = dy > 0
            }
        })
    }

    override fun onDestroyView() {
        // Only delegates; the account observer is bound to the fragment lifecycle, not the view
        // lifecycle.
        super.onDestroyView()
    }

}
