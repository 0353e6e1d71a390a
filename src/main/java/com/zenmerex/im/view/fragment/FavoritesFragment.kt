/*
 * Shows a paged list of favourite entries, lets the user delete them, and routes taps to the user,
 * content or collection pages. The current account is observed from initView and refreshes the
 * view model whenever a user is present. loadData attaches the row binders and starts listening
 * for content removed elsewhere. pendingModel and selectedIndex are shared state. A long press, an
 * image tap, or an info tap on a row without a collection id stores the row in pendingModel, and
 * the two tap paths also store its position. The delete confirmation reads pendingModel, and the
 * removed-content observer reads both fields to set the stored row's content status to 4.
 */
package com.zenmerex.im.view.fragment

import android.view.View
import androidx.lifecycle.Observer
import app.util2.ToastUtil
import app.navigation.ActivityUtils
import app.im.list.IMFavoriteViewModel
import app.im.newsitem.FavoriteItem
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.recycler.binder.CementLongClickBinder as LongClickBinder
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.base.dialog.MeteorDeleteDialogFragment
import com.zenmerex.im.R
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.collection.IFavoriteInfo
import com.zenmerex.router.content.IContent
import com.zenmerex.router.loadServer

//收藏列表
class FavoritesFragment : BaseTabOptionListV2Fragment<IMFavoriteViewModel>(),
MeteorDeleteDialogFragment.MeteorClickListener {
    /**
     * Holds the row last long-pressed or opened through openContentDetail, so a later delete
     * confirmation or content-removal event acts on that row.
     */
    private var pendingModel: BaseItem<*>? = null
    /**
     * Stays -1 until openContentDetail records a position; markRemovedContent does nothing while
     * it is -1.
     */
    private var selectedIndex = -1
    /**
     * Passed as the second argument of removeNew for each delete from this list.
     */
    private val actionType = "collect"

    override fun initView(view: View) {
        super.initView(view)
        observeCurrentUser()
    }
    private fun registerItemEvents() {
        /*长按事件*/
        getAdapter().addBinder(object : LongClickBinder<FavoriteItem.Holder>(FavoriteItem.Holder::class.java) {
            override fun onBind(viewHolder: FavoriteItem.Holder): View {
                // A press anywhere on the row starts the delete flow; returning true consumes it.
                return viewHolder.itemView
            }

            override fun onLongClick(view: View, viewHolder: FavoriteItem.Holder, position: Int
                           , rawModel: BaseItem<*>): Boolean {
                pendingModel = rawModel
                showDeleteDialog()
                return true
            }
        })
        /*点击用户Icon*/
        getAdapter().addBinder(object : CementBinder<FavoriteItem.Holder>(FavoriteItem.Holder::class.java) {
            override fun onBind(viewHolder: FavoriteItem.Holder): View {
                return viewHolder.userIconView
            }

            override fun onClick(view: View, viewHolder: FavoriteItem.Holder, position: Int, rawModel: BaseItem<*>) {
                openUserPage(rawModel)
            }
        })
        //点击图片打开content主页
        getAdapter().addBinder(object : CementBinder<FavoriteItem.Holder>(FavoriteItem.Holder::class.java) {
            override fun onBind(viewHolder: FavoriteItem.Holder): View {
                return viewHolder.iconView
            }

            override fun onClick(view: View, viewHolder: FavoriteItem.Holder, position: Int, rawModel: BaseItem<*>) {
                openContentDetail(rawModel, position)
            }
        })
        getAdapter().addBinder(object : CementBinder<FavoriteItem.Holder>(FavoriteItem.Holder::class.java) {
            override fun onBind(viewHolder: FavoriteItem.Holder): View {
                // The info view tries the collection first and falls back to the content page when
                // the row has no collection id.
                return viewHolder.infoView
            }

            override fun onClick(view: View, viewHolder: FavoriteItem.Holder, position: Int, rawModel: BaseItem<*>) {
                openCollection(rawModel, position)
            }
        })
        getAdapter().addBinder(object : CementBinder<FavoriteItem.Holder>(FavoriteItem.Holder::class.java) {
            override fun onBind(viewHolder: FavoriteItem.Holder): View {
                // The nickname and the avatar both open the user page.
                return viewHolder.nicknameView
            }

            override fun onClick(view: View, viewHolder: FavoriteItem.Holder, position: Int, rawModel: BaseItem<*>) {
                openUserPage(rawModel)
            }
        })
    }
    override fun onDeleteConfirmed(isCancel: Boolean) {
        // On cancel, the stored row stays set until another long press or content tap replaces it.
        if (isCancel) {
            return
        }
        if (pendingModel != null) {
            sendCollectRequest(pendingModel!!)

        }
    }
    private fun showDeleteDialog() {
        MeteorDeleteDialogFragment.showFromFragment(this
                , REQUEST_CODE, "MeteorDeleteDialogFragment"
                , getString(R.string.meteor_delete_title)
                , getString(R.string.meteor_cancel)
                , getString(R.string.meteor_confirm))
    }
    private fun sendCollectRequest(model: BaseItem<*>) {
        when(model){
            is FavoriteItem ->{
                // news_id is required: the !! throws NullPointerException if favoriteInfo or
                // news_id is null.
                var id = model.favoriteInfo?.news_id!!
                viewModel.removeNew(id,actionType)
                // Each delete replaces the listener; ec 0 removes the row from the adapter, and
                // any other code shows em as a toast.
                viewModel.resultListener = { result: BaseModel<Any> ->
                    if (result.ec == 0) {
                        getAdapter().removeModel(model)
                    } else {
                        ToastUtil.showAsyncNoContext(result.em)
                    }
                }
            }
        }

    }
    //更新content状态
    private fun markRemovedContent(deleteModel: BaseItem<*>?, index: Int, contentId: String) {
        // Nothing is marked until a content tap has recorded a position; index is only compared
        // with -1 and not used beyond that.
        if (index == -1) {
            return
        }
        when (deleteModel) {
            is FavoriteItem -> {
                val id = deleteModel?.favoriteInfo?.content?.id
                // Only the stored row is touched, and only when its content id matches. For
                // example, a removed id "a1" marks the row whose content id is "a1", and nothing
                // changes if the last opened row holds another id; no adapter call is made here.
                if (id == contentId) {
                    ActivityUtils.logObject("content---->$id")
                    deleteModel.favoriteInfo?.content?.status = 4
                }
            }

        }
    }
    //删除content监听
    private fun observeRemovedContent() {
        // pair.first carries the removed content id; null events are skipped.
        loadServer(this, IContent::class.java).fetchRemoveContentLiveData().observe(this, Observer { pair ->
            if (pair != null) {
                markRemovedContent(pendingModel, selectedIndex, pair.first)
            }
        })
    }
    /*监听登录*/
    private fun observeCurrentUser() {
        loadServer(this, IAccount::class.java)
                .fetchCurUser().observe(this, Observer { user ->
                    if (user != null) {
                        viewModel.refresh()
                    }
                })
    }
    /*打开content主页*/
    private fun openContentDetail(model: BaseItem<*>, position: Int) {
        when(model){
            is FavoriteItem ->{
                // Position and row are stored before the status check, so they are recorded even
                // when the page does not open.
                selectedIndex = position
                pendingModel = model
                val id = model?.favoriteInfo?.content?.id
                // Only content with status 2 and a non-null id opens; a missing trace_info is
                // passed as an empty string.
                if (model?.favoriteInfo?.content?.status == 2 && id != null) {
                    ActivityUtils.logObject("skip---content---->$id")
                    loadServer(this, IContent::class.java).skipContentInfoPage(id, model.favoriteInfo?.content?.trace_info?:"")
                }
            }
        }
    }
    /*打开collection*/
    private fun openCollection(model: BaseItem<*>, position: Int) {
        when(model){
            is FavoriteItem ->{
                val collectionId = model.favoriteInfo?.collection?.collection_id

                // isNullOrEmpty sends both a null and an empty id to the content page, so the
                // second branch runs only with a non-empty id.
                if (collectionId.isNullOrEmpty()) {
                    openContentDetail(model, position)
                } else if (collectionId != null) {
                    loadServer(this, IFavoriteInfo::class.java).start(collectionId)
                }

            }
        }

    }
    /*打开用户主页*/
    private fun openUserPage(model: BaseItem<*>) {
        when(model){
            is FavoriteItem ->{
                // uid is required: the !! throws NullPointerException if favoriteInfo, user or uid
                // is null.
                loadServer(this, IUserInfo::class.java).skipPage(model.favoriteInfo?.user?.uid!!)
            }
        }
    }
    override fun getViewModelClass(): Class<out PagingListViewModel> {
        // The view model is created from this class, and the casts in sendCollectRequest rely on
        // it being IMFavoriteViewModel.
        return IMFavoriteViewModel::class.java
    }

    override fun loadData() {
        super.loadData()
        registerItemEvents()
        // The removal observer is started from loadData, right after the binders are attached.
        observeRemovedContent()
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object {
        /**
         * Request code handed to showFromFragment for the delete dialog; it holds the same value
         * as in DynamicFragment.
         */
        private const val REQUEST_CODE = 1009
    }
}
