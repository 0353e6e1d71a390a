/*
 * Shows a list of options in a popup anchored to a view. showList wraps each MeteorOptionInfo in
 * an OptionItem and passes the list to showPopup. showPopup sizes an OptionPopup to the item
 * count, fills a RecyclerView through ItemAdapter and places the window by PopupLocation. Tapping
 * a row runs the optional callback, dismisses the popup and, for OptionItem rows, posts the row's
 * MeteorOptionInfo to its own MutableLiveData. Touch and focus flags start false, are set true
 * after showing and are applied by update().
 */
package app.ui.popup.impl

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemAdapter
import app.util.ResourceUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenmerex.ui.R
import unnamed.setRoundedCorners

/**
 * The window height is fixed from the item count plus a dp_14 allowance. For example, 3 items of
 * 126 px with a 42 px allowance give 3 * 126 + 42 = 420; an empty collection leaves only the
 * allowance.
 */
class OptionPopup(
    contentView: View?,
    mMeteorOptionController: Collection<BaseItem<*>>,
    width: Int, itemHeight: Int
) : PopupWindow(
    contentView,
    width,
    mMeteorOptionController.size * itemHeight + ResourceUtils.getDimensionPixelSize(
        R.dimen.dp_14
    )
) {

    /**
     * Each instance gets its own LiveData by default. Observers of callBack receive this same info
     * object when its row is tapped, because the click handler sets the value to the info itself.
     */
    data class MeteorOptionInfo constructor(
        @DrawableRes val resId: Int,
        var optionName: String,
        var callBack: MutableLiveData<MeteorOptionInfo> = MutableLiveData()
    )


    /**
     * A list row backed by one MeteorOptionInfo. It binds the icon and name into an
     * OptionViewHolder created by OptionViewFactory.
     */
    class OptionItem constructor(var mMeteorOptionInfo: MeteorOptionInfo) : BaseItem<OptionItem.OptionViewHolder>() {

        override fun getLayoutRes(): Int =  R.layout.meteor_option_layout_item

        override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<OptionViewHolder> =
            OptionViewFactory

        override fun onBind(holder: OptionViewHolder) {
            super.onBind(holder)
            // A resId of 0 means no icon. Passing null clears any drawable left on a recycled
            // holder.
            val drawable = if (mMeteorOptionInfo.resId == 0) {
                null
            } else ResourceUtils.getDrawable(mMeteorOptionInfo.resId)
            // Both views are nullable, so a layout missing either id simply skips that part of the
            // bind.
            holder.iconView?.setImageDrawable(drawable)
            holder.nameView?.text = mMeteorOptionInfo.optionName
        }

        /**
         * A stateless singleton, so every OptionItem shares one creator.
         */
        object OptionViewFactory : CementBinderRegistry.ViewHolderCreator<OptionViewHolder> {
            override fun create(it: View): OptionViewHolder {
               return OptionViewHolder(it)
            }
        }

        class OptionViewHolder(itemView: View) : app.recycler.ItemViewHolder(itemView) {
            var iconView: ImageView? = null
            var nameView: TextView? = null

            /**
             * The views are looked up once per holder and reused on every bind.
             */
            init {
                iconView = itemView.findViewById(R.id.iv_option_icon)
                nameView = itemView.findViewById(R.id.tv_option_name)
            }
        }
    }


    /**
     * Holds the static helpers. UI_FLAGS requests layout-stable, hidden navigation and
     * immersive-sticky, and is set on the content view after showing.
     */
    companion object {
        // 设置全屏
        private val UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY


        /***
         * calc the guide popup [PopupWindow] show offset
         * @param [popupWidth] the width of pop which is shown.
         * @param [view] the view anchored to popup.
         * @return offset
         */
        fun calcHorizontalOffset(popupWidth: Int, view: View): Int {
            // Centres the popup horizontally on the anchor. Example: popup 534, anchor 100 gives
            // -434 / 2 = -217, so the popup's centre at -217 + 267 = 50 matches the anchor's
            // centre.
            return -(popupWidth - view.width) / 2
        }

        /***
         * calc the guide popup [PopupWindow] show offset
         * @param [popupHeight] the height of pop which is shown.
         * @param [view] the view anchored to popup.
         * @return offset
         */
        fun calcVerticalOffset(popupHeight: Int, view: View): Int {
            // Centres the popup vertically on the anchor, because y is measured from the anchor's
            // bottom. Example: anchor 100, popup 420 gives -(100 + 160) = -260.
            return -(view.height + (popupHeight - view.height) / 2)
        }


        /**
         * get view locations in screen
         * @param [view] the view
         * @return the location of the view on screen
         */
        fun getScreenLocation(view: View): IntArray {
            // Returns [x, y] of the view's top-left corner in screen pixels.
            val locationViews = IntArray(2)
            view.getLocationOnScreen(locationViews)
            return locationViews
        }


        /**
         * Convenience entry that uses a dp_178 width and dp_42 row height, passes no per-click
         * callback and discards the returned window. Only the LiveData in each info reports taps.
         */
        fun showList(
            locationView: View,
            mShowLocation: PopupLocation,
            elements: List<MeteorOptionInfo>
        ) {
            val items = elements.map {
                OptionItem(it)
            }
            // An empty elements list still builds and shows a popup whose height is just the dp_14
            // allowance.
            showPopup(
                locationView,
                mShowLocation,
                items,
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_178),
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_42)
            )
        }

        /**
         * show option pop for [locationView].
         *
         * @param [mShowLocation] arrow location
         * @param [mMeteorOptionControllers] the list which is shown.
         * @param [width] the width is set to guide popup.
         * @param [callBack] the call back which is invoked when pop clicked.
         */
        fun showPopup(
            locationView: View,
            mShowLocation: PopupLocation,
            mMeteorOptionControllers: Collection<BaseItem<*>>,
            width: Int,
            itemHeight: Int, callBack: ((BaseItem<*>) -> Unit)? = null
        ): PopupWindow {
            // 默认布局
            val popLayoutId: Int = R.layout.meteor_option_layout
            val view: View =
                LayoutInflater.from(locationView.context).inflate(popLayoutId, null)

            // The height is computed in the constructor from the item count and itemHeight. The
            // LEFT and RIGHT branches read it back through popupWindow.height for centring.
            val popupWindow = OptionPopup(view, mMeteorOptionControllers, width, itemHeight)
            // Its onDismiss is empty, so dismissing the popup triggers no other work.
            popupWindow.setOnDismissListener(OptionDismissListener)
            view.setRoundedCorners(
                ResourceUtils.getDimensionPixelSize(
                    R.dimen.dp_6
                ).toFloat()
            )

            // The layout must contain rv_meteor_option; findViewById with a non-null RecyclerView
            // type throws if it is absent.
            val optionRv = view.findViewById<RecyclerView>(R.id.rv_meteor_option)
            val layoutManager = LinearLayoutManager(locationView.context)
            layoutManager.orientation = RecyclerView.VERTICAL
            optionRv.layoutManager = layoutManager
            val adapter = ItemAdapter()
            optionRv.adapter = adapter
            // Items are set before the binder is added; the binder's onClick below is what reacts
            // to row taps.
            adapter.setItems(mMeteorOptionControllers)
            adapter.addBinder(object :
                app.recycler.binder.CementBinder<app.recycler.ItemViewHolder>(app.recycler.ItemViewHolder::class.java) {
                // The binder returns the row's whole itemView.
                override fun onBind(viewHolder: app.recycler.ItemViewHolder): View {
                    return viewHolder.itemView
                }

                override fun onClick(
                    view: View,
                    viewHolder: app.recycler.ItemViewHolder,
                    position: Int,
                    rawModel: BaseItem<*>
                ) {
                    // The order is caller callback, then dismiss, then the LiveData post, so both
                    // notifications run as the popup closes.
                    callBack?.invoke(rawModel)
                    popupWindow.dismiss()
                    // Items that aren't OptionItem get only the callback, since they carry no
                    // MeteorOptionInfo.
                    if (rawModel is OptionItem) {
                        // Setting LiveData value must happen on the main thread; the click handler
                        // runs there.
                        rawModel.mMeteorOptionInfo.callBack.value = rawModel.mMeteorOptionInfo
                    }

                }
            })
            // 设置菜单显示的布局
            popupWindow.contentView = view

            // 设置背景
            popupWindow.setBackgroundDrawable(ColorDrawable(0))
            // These false values are in force during the show calls; the true values set after
            // showing take effect through update().
            popupWindow.isOutsideTouchable = false
            popupWindow.isTouchable = false
            popupWindow.isFocusable = false
            popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN

            // WINDOW_CENTER is the only constant handled by else.
            when (mShowLocation) {
                PopupLocation.LEFT -> {
                    // 显示在，view控件 左边 纵向中间
                    val verticalOffset =
                        calcVerticalOffset(
                            popupWindow.height,
                            locationView
                        )
                    // Gravity.LEFT aligns the popup with the anchor's left edge, and the y offset
                    // centres it vertically.
                    popupWindow.showAsDropDown(
                        locationView,
                        0,
                        verticalOffset,
                        Gravity.LEFT
                    )
                    // Mirrors the show on VdsAgent with identical arguments. Offsets and gravity
                    // must stay the same in both calls.
                    VdsAgent.showAsDropDown(
                        popupWindow,
                        locationView,
                        0,
                        verticalOffset,
                        Gravity.LEFT
                    )
                }
                PopupLocation.TOP -> {
                    // 显示在，view控件 顶部
                    val locationViews =
                        getScreenLocation(locationView)
                    val horizontalOffset = calcHorizontalOffset(
                        width,
                        locationView
                    )
                    // Lifting by the anchor's height moves the popup's top from the anchor's
                    // bottom edge to its top edge.
                    val verticalOffset = -locationView.height
                    popupWindow.showAsDropDown(
                        locationView,
                        horizontalOffset,
                        verticalOffset,
                        Gravity.TOP
                    )
                    VdsAgent.showAsDropDown(
                        popupWindow,
                        locationView,
                        horizontalOffset,
                        verticalOffset,
                        Gravity.TOP
                    )
                }
                PopupLocation.RIGHT -> {
                    // 显示在，view控件 右边 纵向中间
                    val verticalOffset =
                        calcVerticalOffset(
                            popupWindow.height,
                            locationView
                        )
                    popupWindow.showAsDropDown(
                        locationView,
                        0,
                        verticalOffset,
                        Gravity.RIGHT
                    )
                    VdsAgent.showAsDropDown(
                        popupWindow,
                        locationView,
                        0,
                        verticalOffset,
                        Gravity.RIGHT
                    )
                }
                PopupLocation.BOTTOM -> {
                    // 显示在，view控件的 底部 横向中间
                    val horizontalOffset = calcHorizontalOffset(
                        width,
                        locationView
                    )
                    // A y offset of 0 keeps the popup just under the anchor, horizontally centred.
                    popupWindow.showAsDropDown(
                        locationView,
                        horizontalOffset,
                        0,
                        Gravity.BOTTOM
                    )
                    VdsAgent.showAsDropDown(
                        popupWindow,
                        locationView,
                        horizontalOffset,
                        0,
                        Gravity.BOTTOM
                    )
                }
                else -> {
                    // 居中
                    val activity = locationView.context as? FragmentActivity
                    // The centred popup is shown only when the anchor's context is a
                    // FragmentActivity that isn't finishing. Otherwise the window is configured
                    // and returned without being shown.
                    if (null != activity) {
                        if (!activity.isFinishing) {
                            // Activity.isDestroyed exists only from API 17, so older devices check
                            // isFinishing alone.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (!activity.isDestroyed) {
                                    popupWindow.showAtLocation(
                                        locationView.rootView,
                                        Gravity.CENTER,
                                        0, 0
                                    )
                                    VdsAgent.showAtLocation(
                                        popupWindow,
                                        locationView.rootView,
                                        Gravity.CENTER,
                                        0,
                                        0
                                    )
                                }
                            } else {
                                popupWindow.showAtLocation(
                                    locationView.rootView,
                                    Gravity.CENTER,
                                    0,
                                    0
                                )
                                VdsAgent.showAtLocation(
                                    popupWindow,
                                    locationView.rootView,
                                    Gravity.CENTER,
                                    0,
                                    0

                                )
                            }
                        }
                    }
                }
            }

            // Set after showing, so it applies to the content already attached to the popup's
            // window.
            with(view) {
                // 设置显示效果
                systemUiVisibility = UI_FLAGS
            }


            // 设置PopupWindow是否能响应外部点击事件
            popupWindow.isOutsideTouchable = true
            // 设置PopupWindow是否能响应点击事件
            popupWindow.isTouchable = true
            // 设置PopupWindow是否能获取焦点
            popupWindow.isFocusable = true
            // Applies the true touch, outside-touch and focus flags to the showing window;
            // PopupWindow ignores update() when the window isn't showing.
            popupWindow.update()
            return popupWindow
        }

        /**
         * A shared singleton with an empty onDismiss.
         */
        object OptionDismissListener : PopupWindow.OnDismissListener {
            override fun onDismiss() {

            }
        }

        /**
         * show the location of guide popup content and could be used to get offset of pop
         */
        enum class PopupLocation(value: Int) {
            /**
             * The Int arguments are constructor parameters, not properties, so they can't be read
             * back; placement is chosen by constant.
             */
            TOP(1),
            LEFT(2),
            RIGHT(3),
            BOTTOM(4),
            WINDOW_CENTER(5)
        }

    }
}
