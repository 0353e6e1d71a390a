/*
 * Shows a full-screen popup listing the user's favorites, positioned relative to an anchor view,
 * and publishes the favorite that is tapped. show inflates the layout, builds a fresh adapter in
 * the companion's shared adapter field, starts a background fetch whose results are written to
 * that field on the main thread, then shows the window. Tapping a row sends that row's favorite
 * info through the cloud-album service's select-favorite value. Because the adapter lives in the
 * companion, setupCollectionList must run before loadCollections in each show, and closing a popup
 * clears the field only if a later show has not replaced it.
 */
package app.dynamic.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ResourceUtils
import app.network.Http
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import app.recycler.binder.CementBinder
import cloud.tellerel.adapter.FavoriteListAdapter
import com.example.collection.CollectionApi
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenmerex.cloudalbum.R
import com.zenmerex.router.album.ICloudAlbum
import com.zenmerex.router.loadServer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The window is sized to the full screen width and height, so the offset helpers below work with
 * screen-sized values.
 */
class CollectionListPopWindow(view:View) : PopupWindow(view,ResourceUtils.getScreenWidth(),ResourceUtils.getScreenHeight()) {
    companion object {
        /**
         * Shared by every popup: show assigns it, the fetch fills it, and dismiss clears it.
         */
        private var adapter: ItemAdapter?=null
        private fun calculateXOffset(popupWidth: Int, showView: View): Int {
            // 获取X轴的偏移量
            return -(popupWidth - showView.width) / 2
        }

        /**
         * Centers the popup vertically on the anchor. For example, a popup height of 2000 and an
         * anchor height of 100 give -(100 + 1900 / 2) = -1050, using integer division.
         */
        private fun calculateYOffset(
            popupHeight: Int,
            showView: View
        ): Int {
            // 获取Y轴的偏移量
            return -(showView.height + (popupHeight - showView.height) / 2)
        }

        private fun getScreenLocation(view: View): IntArray {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            return location
        }

        private fun setupCollectionList(contentView: View) {
            val rvCollectionList: RecyclerView = contentView.findViewById(R.id.rv_meteor_collection_list)
            // Replaces the shared adapter on each call, so a popup opened earlier no longer
            // receives fetched items.
            adapter= ItemAdapter()
            val layoutManager=LinearLayoutManager(contentView.context)
            layoutManager.orientation= LinearLayoutManager.VERTICAL
            rvCollectionList.layoutManager=layoutManager
            rvCollectionList.adapter= adapter
        }
        private fun loadCollections(){
            // The empty handler swallows any request failure, so the list simply stays empty.
            GlobalScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                val favoriteApi=Http.instance.createService(CollectionApi::class.java)
                val temp=favoriteApi.userFavorites()
                val result=temp.data
                val data=result?.lists
                // Fixed first row with no favorite and the flag set to true; it is added ahead of
                // the fetched rows.
                val firstTemp= FavoriteListAdapter(ICloudAlbum.FavoriteInfo(null,true,null))
                // If the response has no data or list, temp1 is null and nothing is set, not even
                // the first row.
                val temp1=data?.map { favoriteListBean->
                    FavoriteListAdapter(ICloudAlbum.FavoriteInfo(favoriteListBean,false,null))
                }?.toMutableList()
                withContext(Dispatchers.Main){
                    temp1?.add(0,firstTemp)
                    // Reads the shared field when results arrive, so items are dropped if the
                    // popup was dismissed and the field was cleared.
                    if (temp1 != null) adapter?.setItems(temp1 as Collection<BaseItem<*>>)
                }

            }
            // Registered right after launch returns, while the request is still running in the
            // background.
            adapter?.addBinder(object : CementBinder<FavoriteListAdapter.FavoriteViewHolder>(FavoriteListAdapter.FavoriteViewHolder::class.java){
                override fun onBind(viewHolder: FavoriteListAdapter.FavoriteViewHolder): View {
                    return viewHolder.itemView
                }

                override fun onClick(
                    view: View,
                    viewHolder: FavoriteListAdapter.FavoriteViewHolder,
                    position: Int,
                    rawModel: BaseItem<*>
                ) {
                    postSelectedFavorite(position, rawModel)
                }

            })
        }

        /**
         * Only FavoriteListAdapter rows publish anything; any other model is ignored.
         */
        private fun postSelectedFavorite(position: Int, model: BaseItem<*>?) {
            when (model) {
                is FavoriteListAdapter -> {
                    loadServer(this, ICloudAlbum::class.java).fetchCloudAlbumSelectFavorite()
                        .postValue(model.favoriteInfo)
                }
                else -> {  }
            }
        }
        fun show(
            locationView: View,
            mShowLocation: ShowLocation,
            bundle: Bundle?,
            onDismiss: (() -> Unit)?
        ): PopupWindow {
            val contentView =LayoutInflater.from(locationView.context).inflate(R.layout.meteor_album_collections_layout,null)
            val popWindow=CollectionListPopWindow(contentView)
            setupCollectionList(contentView)
            // Keeps this popup's adapter so that dismissing it cannot clear an adapter created by
            // a newer show.
            val shownAdapter = adapter
            loadCollections()
            // 设置取消的监听器
            popWindow.setOnDismissListener {
                if (adapter === shownAdapter) adapter = null
                onDismiss?.invoke()
            }
            popWindow.contentView=contentView
            popWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popWindow.animationStyle= com.luck.picture.lib.R.style.PictureThemeWindowStyle
            popWindow.isOutsideTouchable = true
            popWindow.isTouchable=true
            popWindow.isFocusable=true
            when(mShowLocation){
                ShowLocation.LEFT->{
                    // Uses the full-screen height of this window, not the size of the content.
                    val yOffset= calculateYOffset(popWindow.height, locationView)
                    popWindow.showAsDropDown(locationView,0,yOffset, Gravity.LEFT)
                    // Each show call is repeated with the same arguments on VdsAgent.
                    VdsAgent.showAsDropDown(popWindow,locationView,0,yOffset, Gravity.LEFT)
                }
                ShowLocation.RIGHT->{
                    val yOffset= calculateYOffset(popWindow.height, locationView)
                    popWindow.showAsDropDown(locationView,0,yOffset, Gravity.RIGHT)
                    VdsAgent.showAsDropDown(popWindow,locationView,0,yOffset, Gravity.RIGHT)
                }
                ShowLocation.TOP->{
                    val ints = getScreenLocation(locationView)
                    // Passing 0 as the width makes the offset half the anchor width. For example,
                    // an anchor 200 wide gives -(0 - 200) / 2 = 100.
                    val xOffset = calculateXOffset(0, locationView)
                    val yOffset: Int = -locationView.getHeight()
                    popWindow.showAsDropDown(
                        locationView,
                        xOffset,
                        yOffset,
                        Gravity.TOP
                    )
                    VdsAgent.showAsDropDown(
                        popWindow,
                        locationView,
                        xOffset,
                        yOffset,
                        Gravity.TOP
                    )
                }
                ShowLocation.BOTTOM->{
                    popWindow.showAsDropDown(locationView,0,0, Gravity.BOTTOM)
                    VdsAgent.showAsDropDown(popWindow,locationView,0,0, Gravity.BOTTOM)
                }
                else->{
                    val activity = locationView.context as? FragmentActivity
                    if (activity != null && !activity.isFinishing) {
                        // isDestroyed exists only from API 17, so older versions skip this check.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed) {
                            val rootView = locationView.rootView
                            popWindow.showAtLocation(
                                rootView,
                                Gravity.CENTER,
                                0,
                                0
                            )
                            VdsAgent.showAtLocation(
                                popWindow,
                                rootView,
                                Gravity.CENTER,
                                0,
                                0
                            )
                        }
                    }
                }
            }
            // Applies the settings changed above to the window.
            popWindow.update()
            return popWindow
        }

        /**
         * 显示在view的那边
         */
        enum class ShowLocation(type: Int) {
            /**
             * Only the enum constant matters to show; the integer passed to each entry is not read
             * anywhere.
             */
            TOP(1), LEFT(2), RIGHT(3), BOTTOM(4), WINDOW_CENTER(5)
        }
    }
}
