/*
 * Shows a paged list of interaction entries and lets the user open or delete them. Once the view
 * exists, it watches the current account and refreshes the view model whenever a user is present.
 * loadData then attaches binders to the adapter, so each InteractItem row reacts to a long press
 * and to taps on its avatar, image and content views. A long press stores the row in pendingModel
 * and opens a delete dialog. The dialog's answer comes back through onDeleteConfirmed, which sends
 * a removal request tagged with actionType and drops the row from the adapter only when the
 * result's ec is 0.
 */
package com.zenmerex.im.view.fragment

import android.view.View
import androidx.lifecycle.Observer
import app.util2.ToastUtil
import app.im.list.IMDynamicViewModel
import app.im.newsitem.InteractItem
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.recycler.binder.CementLongClickBinder as LongClickBinder
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.base.dialog.MeteorDeleteDialogFragment
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.loadServer

//动态列表
class DynamicFragment : BaseTabOptionListV2Fragment<IMDynamicViewModel>(),
        MeteorDeleteDialogFragment.MeteorClickListener {

    companion object {
        /**
         * Request code handed to the delete dialog when it is shown from this fragment.
         */
        private const val REQUEST_CODE = 1009
    }
    /**
     * Passed as the second argument of removeNew for every delete from this list.
     */
    private val actionType = "interact"
    /**
     * Row chosen by the last long press; it stays set after the dialog closes and is only replaced
     * by the next long press.
     */
    private var pendingModel: BaseItem<*>? = null
    override fun initView(view: View) {
        super.initView(view)
        // The observer is tied to this fragment as lifecycle owner, so every later change to a
        // non-null current user triggers another refresh.
        observeCurrentUser()
    }
    /*注册条目中所有子View的事件*/
    private fun registerItemEvents() {
        /*长按事件*/
        getAdapter().addBinder(object : LongClickBinder<InteractItem.Holder>(InteractItem.Holder::class.java) {
            // The whole row is the long-press target, so a press anywhere on it starts the delete
            // flow.
            override fun onBind(viewHolder: InteractItem.Holder): View {
                return viewHolder.itemView
            }

            override fun onLongClick(view: View, viewHolder: InteractItem.Holder, i: Int
                           , rawModel: BaseItem<*>): Boolean {
                setPendingModel(rawModel)
                showDeleteDialog()
                // Returning true marks the long press as consumed.
                return true
            }
        })


        /*点击头像Icon*/
        getAdapter().addBinder(object : CementBinder<InteractItem.Holder>(InteractItem.Holder::class.java) {
            // Each click binder selects one child view of the holder: the avatar leads to the user
            // page, while the image and content views both lead to the detail page.
            override fun onBind(viewHolder: InteractItem.Holder): View {
                return viewHolder.userIconView
            }

            override fun onClick(view: View, viewHolder: InteractItem.Holder, i: Int, rawModel: BaseItem<*>) {
                navigateUserPage(rawModel)
            }
        })
        /*点击item的图片，跳转到动态详细页*/
        getAdapter().addBinder(object : CementBinder<InteractItem.Holder>(InteractItem.Holder::class.java) {
            override fun onBind(viewHolder: InteractItem.Holder): View {
                return viewHolder.iconView
            }

            override fun onClick(view: View, viewHolder: InteractItem.Holder, i: Int, rawModel: BaseItem<*>) {
                navigateDynamicDetail(rawModel)
            }
        })
        /*点击内容区域，跳转到动态详细页*/
        getAdapter().addBinder(object : CementBinder<InteractItem.Holder>(InteractItem.Holder::class.java) {
            override fun onBind(viewHolder: InteractItem.Holder): View {
                return viewHolder.contentView
            }

            override fun onClick(view: View, viewHolder: InteractItem.Holder, i: Int, rawModel: BaseItem<*>) {
                navigateDynamicDetail(rawModel)
            }
        })
    }

    /*删除操作*/
    override fun onDeleteConfirmed(isCancel: Boolean) {
        // A cancelled dialog leaves pendingModel as it was, so the next long press simply
        // overwrites it.
        if (isCancel) {
            return
        }
        if (pendingModel != null) {
            sendInteractRequest(pendingModel!!)
        }
    }

    /*删除对话框*/
    private fun showDeleteDialog() {
        MeteorDeleteDialogFragment.showFromFragment(this
                , REQUEST_CODE, "MeteorDeleteDialogFragment"
                , getString(R.string.meteor_delete_title)
                , getString(R.string.meteor_cancel)
                , getString(R.string.meteor_confirm))
    }

    private fun sendInteractRequest(model: BaseItem<*>) {
        when(model){
            is InteractItem ->{
                // news_id is required here: the !! throws NullPointerException when interactInfo
                // or news_id is null.
                var id = model.interactInfo?.news_id!!
                viewModel.removeNew(id, actionType)
                // The listener is reassigned on every delete and replaces the previous one; on ec
                // 0 the row is removed locally without reloading the list, otherwise the server
                // message em is shown as a toast.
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

    /*监听登录*/
    private fun observeCurrentUser() {
        loadServer(this, IAccount::class.java)
                .fetchCurUser().observe(this, Observer { user ->
                    if (user != null) {
                        viewModel.refresh()
                    }
                })
    }

    /*跳转到动态详细页*/
    private fun navigateDynamicDetail(model: BaseItem<*>) {
        when(model){
            is InteractItem -> {
                // Rows without an item id ignore the tap; otherwise the id goes to the dynamic
                // service in a map whose single key is id.
                val item: IMApi.Item? = model.interactInfo?.item
                val id: String? = item?.id
                if (null != id) {
                    val map: MutableMap<String, String> = mutableMapOf()
                    map["id"] = id
                    loadServer(this, IDynamic::class.java).startDynamicDetail(map)
                }
            }
        }
    }

    /*跳转到用户信息*/
    private fun navigateUserPage(model: BaseItem<*>) {
        when(model){
            is InteractItem ->{
                // The elvis return ends the method when interactInfo, user or uid is null, so a
                // row without a user ignores the avatar tap.
                loadServer(this, IUserInfo::class.java).skipPage(model.interactInfo?.user?.uid ?: return)
            }
        }
    }

    private fun setPendingModel(model: BaseItem<*>) {
        this.pendingModel = model
    }

    override fun getViewModelClass(): Class<out PagingListViewModel> {
        // The view model is created from this class, and the casts in sendInteractRequest rely on
        // it being IMDynamicViewModel.
        return IMDynamicViewModel::class.java
    }

    override fun loadData() {
        super.loadData()
        // Binders are attached only after the base class has run its own loadData.
        registerItemEvents()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
