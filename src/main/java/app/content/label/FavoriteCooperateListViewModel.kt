/*
 * Builds the collaborator list for a collection and handles the collaborator actions around it.
 * Reading pagingState creates a one-column ListState whose loader fetches the collaborators for
 * collectionId and puts the owner first. When the viewing user is the owner, the loader also
 * appends an invite item and starts refreshShareInfo. refreshShareInfo stores the share config in
 * shareInfo and caches its cover bitmap in the shared MiniProgressBitmapInfo holder through
 * handleBitmapDownload. Removing an admin and leaving the collection report their ec/em results
 * only through removeAdminCallback and exitCallback, so those callbacks must be set before the
 * calls.
 */
package app.content.label

import androidx.lifecycle.viewModelScope
import app.cache.image.ImageFetcher
import app.chat.switchmap.CooperateItem
import app.chat.switchmap.CreatorItemController
import app.list.ListState
import app.list.PagingListViewModel
import app.navigation.ActivityUtils.loadRepository
import app.network.Http
import app.recycler.BaseItem
import app.share.MiniProgressBitmapInfo
import app.util.IntSettings
import app.util.ResourceUtils as UIUtils
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.share.mvvm.model.IShare
import com.yalantis.ucrop.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FavoriteCooperateListViewModel :  PagingListViewModel(){

    //页面的所属用户id
    var userId:String ? =null
    //收藏夹id
    var collectionId:String ? =null
    //收藏夹管理员id
    var ownerId:String ? =null


    /**
     * Each read builds a new ListState and loader, so userId, collectionId and ownerId must be set
     * before the list is requested.
     */
    override val pagingState: ListState get() {
        val state = ListState().apply {
            columnCount = 1
        }
        loadRepository(state) {
            //合作人列表接口
            val items = mutableListOf<BaseItem<*>>()
            // With no collectionId no collaborators are fetched, but the invite item can still be
            // added below.
            collectionId?.let {
                //获取合力合作人列表信息
               val response = state.createService(HomeApi::class.java).fetchCooperateList(it)
                response?.data?.lists?.forEach {list->
                    if(list.is_owner){
                        items.add(0,CreatorItemController(list,this@FavoriteCooperateListViewModel))
                    }else{
                        items.add(CreatorItemController(list,this@FavoriteCooperateListViewModel))

                    }
                }
                }

                //邀请合力按钮
                if(userId!=null && ownerId!=null && userId==ownerId){
                    // The invite item is added only when userId and ownerId are both set and
                    // equal, and its title is formatted with IntSettings.maxCollaborators.
                    val createItem = CreateCooperate(R.mipmap.create_cooperate_icon,UIUtils.getString(R.string.meteor_cooperate_invite, IntSettings.maxCollaborators))
                    items.add(CooperateItem(createItem,this@FavoriteCooperateListViewModel))
                    //请求分享接口获取邀请信息
                   refreshShareInfo()
                }

                // The list is copied as the loader's result.
                items.toList()
            }
            return state
        }

    //用于拿到邀请分享接口的信息
    var shareInfo: IShare.ShareInfo? = null

    //处理分享过程拿到图片
    suspend fun handleBitmapDownload(imageUrl: String?) {
        // The download is skipped when the url matches the cached share text and a bitmap is
        // already held.
        val noNewImageFetch =
            imageUrl == MiniProgressBitmapInfo.getInstance().shareText && MiniProgressBitmapInfo.getInstance().image != null
        if (noNewImageFetch) return
        // The cached image and text are cleared before loading, so a failed load leaves no old
        // bitmap behind.
        MiniProgressBitmapInfo.getInstance().image = null
        MiniProgressBitmapInfo.getInstance().shareText = ""
        withContext(Dispatchers.IO) {
            // When loading returns null, the block exits early and the cached image stays null.
            val bitmap = ImageFetcher.loadBitmap(imageUrl) ?: return@withContext
            MiniProgressBitmapInfo.getInstance().image = bitmap
        }
    }

    //请求分享接口拿到参数待用
    fun refreshShareInfo() {
        collectionId?.let { id ->
            viewModelScope.launch {
                // The request uses the collection id under the invite scene, and shareInfo becomes
                // null when the response is null.
                val data = Http.create(IShare::class.java).getShareConfig("invite_friend_to_board",id)
                shareInfo = data?.data
                data?.data?.miniprogram_cover?.let {
                    handleBitmapDownload(it)
                }
            }
        }
    }

    var removeAdminCallback:((ec:Int ,em:String?)->Unit)?=null
    /**
     * 移除收藏夹管理员
     */
    fun removeCollectionAdmin(collection_id:String, remote_id:String){
        // An empty remote_id is ignored, and in that case removeAdminCallback is never invoked.
        if (remote_id.isNotEmpty()){
            viewModelScope.launch {
                val data =
                    Http.create(HomeApi::class.java).removeCollectionAdmin(collection_id,remote_id)
                removeAdminCallback?.invoke(data.ec,data?.em)
            }
        }
    }

    var exitCallback:((ec:Int ,em:String?)->Unit)?=null

    fun exitCooperateCollection(collection_id:String){
        viewModelScope.launch {
            val data =
                Http.create(HomeApi::class.java)
                    .exitCooperateCollection(collection_id)
            exitCallback?.invoke(data.ec,data?.em)
        }
    }
    /**
     * 邀请合力按钮图标的数据类
     */
    data class CreateCooperate(val resId: Int, val title: String)
}
