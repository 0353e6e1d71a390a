/*
 * A settings screen whose loadData starts every piece of setup. It places the first row below the
 * status bar, then turns remote config into server-driven setting rows. It also shows a debug
 * entry based on a build flag, attaches navigation click handlers, and loads and toggles two
 * watermark switches. The config read and both watermark requests run as coroutines in
 * viewModel.viewModelScope, so rows and icons appear after loadData returns. Each watermark row's
 * right-hand drawable is both its display and its state: the click handlers read it to choose the
 * next mode, and the update methods rewrite it from server data.
 */
package com.zenmerex.handsome.view.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Keep
import androidx.lifecycle.Observer

import com.google.gson.JsonObject
import com.zenmerex.account.view.activity.GeneralSettingsActivity
import com.zenmerex.account.view.activity.MeteorDebugActivity
import com.zenmerex.account.view.activity.UserEditActivity
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.base.BaseFragment
import com.zenmerex.handsome.R
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.h5.IH5Start
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import com.zenmerex.router.scheme.SchemeDispatcher
import com.zenmerex.router.scheme.SchemeGoto
import com.zenmerex.share.mvvm.model.IDownload

import app.util.AppContextHolder as AppContext
import app.util.ResourceUtils as DensityUtils
import app.common.util.DrawableUtils
import app.toast.ToastUtils
import app.util.ResourceUtils as UIUtils
import app.account.binding.requireLogin
import app.image2.BuildConfig
import app.network.Http
import app.navigation.logObject
import app.navigation.startActivityFromFragment
import app.navigation.viewModelScope
import app.list.BaseResultViewModel
import app.log.DebugLog as LogUtils
import unnamed.changeMarginTop as setMarginTop

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import kotlinx.android.synthetic.main.fragment_setting.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

import java.util.ArrayList

class SettingFragment : BaseFragment<BaseResultViewModel<*>>() {
    val layoutResId: Int
        get() = R.layout.fragment_setting


    override fun initView(view: View?) {
    }

    /**
     * The coroutine-based steps only launch work and return at once, so the later steps never wait
     * for config or watermark data.
     */
    override fun loadData() {
        adjustBottomPadding()
        handleSettingItems()
        updateDebugVisibility()
        setClickListeners()
        handleWaterMark()
        setWaterMarkClickListeners()
    }

    private fun setWaterMarkClickListeners() {
        tv_media_watermark.setOnClickListener {
            // Slot 2 of compoundDrawables is the right-hand drawable. If it comes from the same
            // resource as the open icon, the watermark is on and the tap sends mode 0. Any other
            // drawable sends mode 1.
            if (tv_media_watermark.compoundDrawables[2].current.constantState == UIUtils.getDrawable(R.mipmap.jcon_disturb_open_mini).current.constantState) {
                handleSetWaterMark(0, "video")
            } else {
                handleSetWaterMark(1, "video")
            }
        }

        // Same toggle as above, but for the image row, using kind "image".
        tv_image_watermark.setOnClickListener {
            if (tv_image_watermark.compoundDrawables[2].current.constantState == UIUtils.getDrawable(R.mipmap.jcon_disturb_open_mini).current.constantState) {
                handleSetWaterMark(0, "image")
            } else {
                handleSetWaterMark(1, "image")
            }
        }
    }

    private fun adjustBottomPadding() {
        // Status bar height plus the dp_48 dimension in pixels. For example, a 63 px status bar
        // and a 144 px dimension give a 207 px top margin.
        val marginTop = DensityUtils.getStatusBarHeight(AppContext.getApplicationContext()) + UIUtils.getDimensionPixelSize(R.dimen.dp_48)
        tv_setting_edit_personal_information.setMarginTop(marginTop)
    }

    private fun setClickListeners() {
        tv_setting_edit_personal_information
            .setOnClickListener {
                // The editor opens only through requireLogin, which wraps the navigation.
                requireLogin {
                    this@SettingFragment.startActivityFromFragment(UserEditActivity::class.java)
                }
            }
        tv_setting_debug
            .setOnClickListener {
                startActivityFromFragment(MeteorDebugActivity::class.java)
            }
        tv_setting_not_interest_setting
            .setOnClickListener {
                // Opens the H5 page keyed "not_interest" with no extra arguments.
                loadServer(this@SettingFragment, IH5Start::class.java).startH5Info("not_interest", null)
            }
        view_set_click_area
            .setOnClickListener {
                GeneralSettingsActivity.launch(activity)
            }
        view_tickling_click_area
            .setOnClickListener {
                requireLogin {
                    // Reads the current LiveData value without observing it. If no user is loaded
                    // yet, the avatar is passed as null.
                    val fetchCurUser = loadServer(this@SettingFragment, IAccount::class.java).fetchCurUser().value
                    val avatar = fetchCurUser?.avatar_thumb
                    // When the fragment is detached, activity is null and no chat screen starts.
                    activity?.let { safeActivity ->
                        loadServer(this@SettingFragment, IIm::class.java).startActivity(
                            safeActivity,
                            1,
                            "10000",
                            avatar,
                            getString(R.string.collection_wow_assistant),
                            "",
                            false
                        )
                    }
                }
            }
        tv_setting_invitation_code.setOnClickListener {
            SchemeDispatcher.dispatch("handsome://webpage?page=inviteCode")
        }
        tv_recommend_wow.setOnClickListener {
           // The H5 base URL followed by the pull-new path. The result is inserted unencoded as
           // the url parameter of the custom webpage scheme.
           var recommendWow = String.format("%s/lucky-draw/#/pull-new", Http.getH5BaseUrl())
            val recommendWowPath = "handsome://webpage?page=custom&url=${recommendWow}"
            "recommendWowPath-----$recommendWowPath".logObject()
            SchemeDispatcher.dispatch(recommendWowPath)
        }
    }

    private fun handleSetWaterMark(mode: Int, kind: String) {
        // ec 0 means success, and only the toggled row's icon is then redrawn from the returned
        // flags. Any other code shows the server message em as a toast, and the icon is left as it
        // was.
        viewModel.viewModelScope.launch {
            val iDownload = Http.createService(IDownload::class.java)
                with(iDownload.updateWatermark(mode, kind)) {
                    if (ec == 0) {
                        data?.let { waterMarkInfo ->
                            updateWaterMarkIconsFor(waterMarkInfo, kind == "video")
                        }
                    } else {
                        ToastUtils.showToast(em)
                    }
                }
            }

    }

    private fun handleSettingItems() {
        viewModel.viewModelScope.launch {
            val config = fetchConfigAsync()
            config?.let { jsonObject ->
                try {
                    // A config without "setting_items" renders nothing. Parsing errors, and any
                    // errors raised while rendering inside this try, are logged rather than
                    // thrown.
                    if (jsonObject.has("setting_items")) {
                        val items = jsonObject.getAsJsonArray("setting_items")
                        val settingItemsInfo = Http.gson?.fromJson(items.toString(), SettingItemsInfo::class.java)
                        renderSettingItems(settingItemsInfo)
                    }
                } catch (e: Exception) {
                    LogUtils.log(e.message)
                }
            }
        }
    }

    suspend fun fetchConfigAsync(): JsonObject? {
        // LiveData.observe must be called on the main thread, which is why this switches to Main.
        // If the LiveData already holds a value, it is delivered once the fragment's lifecycle is
        // at least started.
        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { cont ->
                // 将观察者注册到 configLiveData
                AdjectiveInitiator.configLiveData.observe(this@SettingFragment, object : Observer<JsonObject?> {
                    override fun onChanged(config: JsonObject?) {
                        // Only the first value resumes; a later config would resume it again.
                        AdjectiveInitiator.configLiveData.removeObserver(this)
                        cont.resume(config)
                    } // 恢复协程，返回结果
                })

            }
        }
    }

    /**
     * Rows are appended to the containers without clearing them, so each call adds another copy of
     * every row.
     */
    private fun renderSettingItems(settingItemsInfo: SettingItemsInfo?) {
        settingItemsInfo ?: return
        settingItemsInfo.forEach { itemInfo ->
            val container = when (itemInfo.section) {
                0 -> ll_setting_items_one
                1 -> ll_setting_items_two
                else -> ll_setting_items_three
            }
            val items = itemInfo.items
            // 某个分组没有条目时，跳过该分组，继续渲染后面的分组
            if (items.isNullOrEmpty()) return@forEach
            // A container is made visible only when at least one row is added to it. Empty
            // sections keep their layout visibility.
            items.forEach { item ->
                container.visibility = View.VISIBLE
                // 动态生成item_setting.xml视图
                LayoutInflater.from(AdjectiveInitiator.application).inflate(R.layout.item_setting, container, false).also { settingItemView ->
                    container.addView(settingItemView)

                    // 使用ViewHolder来绑定数据和设置点击事件
                    val viewHolder = SettingItemViewHolder()
                    // bindViews must run before bind, because bind uses the lateinit views that
                    // bindViews assigns.
                    viewHolder.bindViews(settingItemView)
                    viewHolder.bind(item)
                }
            }
        }
    }

    // 用ViewHolder来绑定设置条目的数据
    class SettingItemViewHolder {
        /**
         * Accessing these fields before bindViews throws UninitializedPropertyAccessException.
         */
        lateinit var itemName: TextView
        lateinit var itemIcon: ImageView

        fun bindViews(mView: View) {
            itemName = mView.findViewById(R.id.tv_setting_item)
            itemIcon = mView.findViewById(R.id.iv_setting_item_icon)
        }

        fun bind(mItem: Item) {
            // Glide ties the request to the ImageView. DiskCacheStrategy.RESOURCE caches only the
            // decoded and transformed image, not the original data.
            Glide.with(itemIcon)
                .load(mItem.icon)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(itemIcon)
            itemName.text = mItem.title
            itemName.setOnClickListener {
                // Gson fills fields by reflection and can leave a declared non-null String as
                // null, so this null check still decides whether the tap does anything.
                mItem.action?.let { SchemeGoto.handleSchemeGoto(it) }
            }
        }
    }

    private fun updateDebugVisibility() {
        // The debug entry is shown only when INSIDE_DEDICATED is true in the imported BuildConfig,
        // and is otherwise removed from layout.
        if (BuildConfig.INSIDE_DEDICATED) {
            tv_setting_debug.visibility = View.VISIBLE
        } else {
            tv_setting_debug.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return layoutResId
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun handleWaterMark() {
        viewModel.viewModelScope.launch {
            val iDownload = Http.createService(IDownload::class.java)
                // If the response or its data is null, both watermark icons keep whatever drawable
                // they already had.
                val model = iDownload.fetchUserConfig()
                model?.data?.let { waterMarkInfo ->
                    updateWaterMarkIcons(waterMarkInfo)
                }
            }
    }

    /**
     * The watermark field drives the media row and image_watermark drives the image row. The open
     * icon means on, and the closed icon means off.
     */
    private fun updateWaterMarkIcons(waterMarkInfo: IDownload.WaterMarkInfo?) {
        waterMarkInfo?.let {
            if (it.watermark) {
                DrawableUtils.setRightDrawable(AppContext.getApplicationContext(), tv_media_watermark, R.mipmap.jcon_disturb_open_mini)
            } else {
                DrawableUtils.setRightDrawable(AppContext.getApplicationContext(), tv_media_watermark, R.mipmap.jcon_disturb_closed_mini)
            }
            if (it.image_watermark) {
                DrawableUtils.setRightDrawable(AppContext.getApplicationContext(), tv_image_watermark, R.mipmap.jcon_disturb_open_mini)
            } else {
                DrawableUtils.setRightDrawable(AppContext.getApplicationContext(), tv_image_watermark, R.mipmap.jcon_disturb_closed_mini)
            }
        }
    }

    /**
     * Redraws only the row that was toggled: the media row when isVideo is true, otherwise the
     * image row. The other row keeps its current icon even if the response carries a different
     * value for it.
     */
    private fun updateWaterMarkIconsFor(waterMarkInfo: IDownload.WaterMarkInfo?, isVideo: Boolean) {
        waterMarkInfo?.let {
            if (isVideo) {
                if (it.watermark) {
                    DrawableUtils.setRightDrawable(AppContext.getApplicationContext(), tv_media_watermark, R.mipmap.jcon_disturb_open_mini)
                } else {
                    DrawableUtils.setRightDrawable(AppContext.getApplicationContext(), tv_media_watermark, R.mipmap.jcon_disturb_closed_mini)
                }
            } else {
                if (it.image_watermark) {
                    DrawableUtils.setRightDrawable(AppContext.getApplicationContext(), tv_image_watermark, R.mipmap.jcon_disturb_open_mini)
                } else {
                    DrawableUtils.setRightDrawable(AppContext.getApplicationContext(), tv_image_watermark, R.mipmap.jcon_disturb_closed_mini)
                }
            }
        }
    }

    @Keep
    data class Item(var action: String, var icon: String,
    var title: String)

    /**
     * section chooses the container in renderSettingItems, and items are its rows in order.
     */
    @Keep
    data class SettingItemsInfoItem(var items: List<Item>, var section: Int)

    /**
     * Extending ArrayList lets Gson turn the JSON array straight into this class from a plain
     * class token, without a TypeToken.
     */
    @Keep
    class SettingItemsInfo : ArrayList<SettingItemsInfoItem>()

}
