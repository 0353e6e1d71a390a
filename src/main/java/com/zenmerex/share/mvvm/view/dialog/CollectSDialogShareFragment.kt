/*
 * Shows a bottom dialog with a horizontal row of share channels; tapping one turns the option's
 * display name into a numeric share type and starts a share, then dismisses after a short delay.
 * The companion's showShareFavorite fetches the share config on IO, then on Main packs scene,
 * target id, options and share info into the arguments and shows the fragment if none is already
 * showing under its tag. All later steps read their inputs back from those arguments. In
 * onViewCreated the options are read, the cover is rounded and the list is built, and for the
 * "board" scene the collection's cover and title are fetched.
 */
package com.zenmerex.share.mvvm.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.util.ResourceUtils as UIUtils
import com.zenmerex.base.BaseDialogFragment
import app.share.items.InviteCooperateItem
import app.network.Http
import com.zenmerex.router.loadServer
import com.zenmerex.router.share.IInnerShare
import com.zenmerex.share.R
import com.zenmerex.share.helper.ShareHelper
import com.zenmerex.share.mvvm.model.IShare
import com.zenmerex.share.mvvm.model.IShare.ShareInfo
import com.zenmerex.share.mvvm.model.Option
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import app.recycler.binder.CementBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.setRoundedCorners

class CollectSDialogShareFragment : BaseDialogFragment() {
    /**
     * Set only from the "dialog_option_list_one" argument; it stays null when that argument is
     * absent.
     */
    private var options: ArrayList<Option>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_collect_success_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Zero decor padding plus MATCH_PARENT on both sides lets the layout fill the window,
        // anchored at the bottom with a 0.3 dim. The attributes object is assigned back at the end
        // so the window applies the edits.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes?.gravity = Gravity.BOTTOM
        dialog?.window?.attributes?.dimAmount = 0.3f
        dialog?.window?.attributes = dialog?.window?.attributes
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: options must be read before initOptionList uses them, and the cover is
        // rounded before loadFavoriteCover may load an image into it.
        readOptionList()
        loadCoverImage()
        initOptionList()
        loadFavoriteCover()
    }

    private fun performInnerShare() {
        // Both arguments must be present. If either is missing the inner share is skipped, yet
        // shareWithChannel still dismisses the dialog.
        val scene = arguments?.getString("dialog_scene")
        val targetId = arguments?.getString("dialog_target_id")
        if (targetId != null && scene != null) {
            loadServer(this, IInnerShare::class.java).innerShare(scene, targetId)
        }
    }

    private fun initOptionList() {
        val items = options?.map {
            InviteCooperateItem(it)
        }
        // A null options list leaves the RecyclerView as laid out, neither shown nor hidden. Only
        // an empty list hides it.
        if (items != null) {
            if (items.isEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rv_option_list_one).visibility = View.GONE
            } else {
                val linearLayoutManager = LinearLayoutManager(activity)
                linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                requireView().findViewById<RecyclerView>(R.id.rv_option_list_one).visibility = View.VISIBLE
                val itemAdapter = ItemAdapter()
                requireView().findViewById<RecyclerView>(R.id.rv_option_list_one).adapter = itemAdapter
                requireView().findViewById<RecyclerView>(R.id.rv_option_list_one).layoutManager =
                        linearLayoutManager
                itemAdapter.setItems(items)
                bindItemClicks(itemAdapter)
            }
        }
    }

    private fun readOptionList() {
        arguments?.getParcelableArrayList<Option>("dialog_option_list_one")?.let {
            options = it
        }
    }

    private fun bindItemClicks(itemAdapter: ItemAdapter) {
        // onBind returns the whole item view, so a tap anywhere on an item reaches onClick with
        // that item's model.
        itemAdapter.registerBinder(object : CementBinder<InviteCooperateItem.InviteCooperateHolder>(InviteCooperateItem.InviteCooperateHolder::class.java) {
            override fun onBind(viewHolder: InviteCooperateItem.InviteCooperateHolder): View? {
                return viewHolder.itemView
            }

            override fun onClick(
                view: View,
                viewHolder: InviteCooperateItem.InviteCooperateHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                shareFromArgs(rawModel)
            }
        })

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissDialog()
        }

    }

    private fun shareFromArgs(baseItem: BaseItem<*>) {
        // Without share info nothing is shared, and the dialog stays open because dismissDialog is
        // only reached inside shareWithChannel.
        arguments?.getParcelable<ShareInfo>("dialog_share_info")?.let {
            shareWithChannel(it, baseItem)
        }
    }

    private fun shareWithChannel(shareInfo: ShareInfo?, baseItem: BaseItem<*>) {
        // Any other item type returns before dismissDialog, so the dialog stays open.
        if (baseItem !is InviteCooperateItem) return
        val option = baseItem.mOption
        shareInfo?.let {
            var shareType: Int = toShareType(option.name)
            // -1 goes to performInnerShare and never reaches ShareHelper.
            if (shareType == -1) {
                performInnerShare()
            } else {
                // Type 1 shares an image: WeChat and QQ switch to their image channels
                if (it.type == 1) {
                    if (shareType == 3) {
                        shareType = 7
                    } else if (shareType == 1) {
                        shareType = 8
                    }
                }
                arguments?.let { bundle ->
                    val shareScene = bundle.getString("dialog_scene", "")
                    val shareTarget = bundle.getString("dialog_target_id", "")
                    val traceInfo = bundle.getString("dialog_trace_info", "")
                    ShareHelper.startShareTask(shareScene, shareTarget, shareType, it, traceInfo)
                }
            }
        }
        // Runs after either branch, so picking a channel always closes the dialog once share info
        // exists.
        dismissDialog()
    }

    private fun dismissDialog() {
        getScope().launch {
            // Waits 300 ms first. The isAdded and isVisible check then skips dismissal if the
            // fragment was removed or hidden during the wait.
            delay(300)
            if (isAdded && isVisible) {
                dismissAllowingStateLoss()
            }
        }
    }

    private fun loadFavoriteCover() {
        // Any scene other than "board" returns early. An absent scene does not return, so the
        // fetch below still runs whenever a target id exists.
        arguments?.getString("dialog_scene")?.let {
            if (!"board".equals(it))
                return
        }
        arguments?.getString("dialog_target_id")?.let {
            getScope().launch {
                val detailService = Http.createService(IShare::class.java)
                // A null response, null data or null collection leaves the cover and name
                // untouched.
                val data = detailService.getCollectionInfo(it)?.data
                val favoriteResult = data?.collection
                if (favoriteResult != null) {
                    // Uses the first cover when the list has entries; otherwise Glide gets an
                    // empty string.
                    val coverUrl = if (favoriteResult.last_content_covers?.isNotEmpty() == true) {
                        favoriteResult.last_content_covers!![0]
                    } else {
                        ""
                    }
                    Glide.with(this@CollectSDialogShareFragment)
                        .load(coverUrl)
                        .into(requireView().findViewById<ImageView>(R.id.iv_cover))
                    // The title goes through a format string resource rather than being shown raw.
                    requireView().findViewById<TextView>(R.id.tv_favorite_name).text =
                        UIUtils.getString(R.string.collect_success_favorite_name_format, favoriteResult.title)
                }
            }
        }

    }

    private fun loadCoverImage() {
        // The corner radius comes from the dp_6 dimension, converted to pixels.
        val radius = UIUtils.getDimensionPixelSize(R.dimen.dp_6)
        val ivCover = requireView().findViewById<ImageView>(R.id.iv_cover)
        ivCover.setRoundedCorners(radius)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // -1 marks sharing to in-app friends, 0 an unknown channel
    private fun toShareType(name: String?): Int {
        // Matching compares the name against localized strings, so createOptions must build its
        // names from the same resources. A string changed in one place only falls through to 0.
        return when (name) {
            UIUtils.getString(R.string.meteor_wei_xin) -> {
                3
            }
            UIUtils.getString(R.string.meteor_qq_friend) -> {
                1
            }
            UIUtils.getString(R.string.meteor_c_of_friend) -> {
                4
            }
            UIUtils.getString(R.string.meteor_c_of_qq) -> {
                2
            }
            UIUtils.getString(R.string.meteor_inner_friend) -> {
                -1
            }
            UIUtils.getString(R.string.meteor_wei_bo) -> {
                5
            }
            else -> {
                0
            }
        }
    }

    companion object {
        /**
         * Used as the fragment-manager tag, so it both marks the shown dialog and is used to look
         * it up.
         */
        private val TAG: String = "CollectSDialogFragment"
        fun getTag() = TAG

        private fun showFragment(
            mActivity: FragmentActivity?,
            scene: String?,
            targetId: String?,
            data: ShareInfo?,
            options: ArrayList<Option>?
        ) {
            // A null or finishing activity shows nothing.
            if (mActivity == null || mActivity.isFinishing) return
            mActivity.supportFragmentManager.let {
                // Only one instance at a time: while a fragment with this tag exists, further
                // calls do nothing.
                if (it.findFragmentByTag(getTag()) == null) {
                    CollectSDialogShareFragment().apply {
                        arguments = Bundle().apply {
                            putString("dialog_target_id", targetId)
                            putString("dialog_scene", scene)
                            putParcelableArrayList("dialog_option_list_one", options)
                            putParcelable("dialog_share_info", data)
                        }
                        // Shown under the same tag that the lookup above checks.
                        showAllowingStateLoss(it, CollectSDialogShareFragment.getTag())
                    }
                }
            }

        }

        fun showShareFavorite(
            mActivity: FragmentActivity,
            scene: String,
            targetId: String
        ) {
            // Fetches the share config off the main thread and shows the dialog on Main. A failed
            // request, a null response or null data shows nothing.
            GlobalScope.launch(Dispatchers.IO) {
                val shareService = Http.createService(IShare::class.java)
                runCatching { shareService.getShareConfig(scene, targetId) }.getOrNull()?.data?.let {
                    withContext(Dispatchers.Main) {
                        // Options are rebuilt on every call and passed in the arguments with the
                        // fetched share info.
                        showFragment(mActivity, scene, targetId, it, createOptions())
                    }
                }
            }
        }

        /**
         * List order is the display order in the dialog. Each name must equal a string that
         * toShareType recognizes, or that channel gets type 0.
         */
        private fun createOptions(): ArrayList<Option> {
            return arrayListOf<Option>().apply {
                add(Option(R.mipmap.meteor_inner_friend_icon, UIUtils.getString(R.string.meteor_inner_friend)))
                add(Option(R.mipmap.meteor_weixin_icon, UIUtils.getString(R.string.meteor_wei_xin)))
                add(Option(R.mipmap.meteor_pengyouquan, UIUtils.getString(R.string.meteor_c_of_friend)))
                add(Option(R.mipmap.meteor_qq, UIUtils.getString(R.string.meteor_qq_friend)))
                add(Option(R.mipmap.meteor_kongjian, UIUtils.getString(R.string.meteor_c_of_qq)))
                add(Option(R.mipmap.meteor_weibo, UIUtils.getString(R.string.meteor_wei_bo)))
            }
        }
    }
}
