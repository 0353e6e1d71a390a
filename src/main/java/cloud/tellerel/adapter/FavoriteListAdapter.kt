/*
 * Binds one favorites folder entry into a list cell whose views are looked up once by
 * FavoriteViewHolder and reused across binds. onBind either shows a fixed "all favorites" entry or
 * loads the folder's first cover and title through Glide. It then sets three badge icons from the
 * folder's boolean flags. The list framework inflates getLayoutRes and builds holders through the
 * shared FavoriteHolderFactory singleton.
 */
package cloud.tellerel.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import com.zenmerex.cloudalbum.R
import com.zenmerex.router.album.ICloudAlbum
import com.bumptech.glide.Glide

class FavoriteListAdapter(
                    val favoriteInfo: ICloudAlbum.FavoriteInfo) :
        BaseCellModel<FavoriteListAdapter.FavoriteViewHolder>(){

    class FavoriteViewHolder(itemView: View) : ItemViewHolder(itemView){

        val icon = itemView.findViewById<ImageView>(R.id.iv_collection_f_item_icon)
        val multiCollaboratorsView = itemView.findViewById<ImageView>(R.id.iv_multiple_collaborators)
        val privateView = itemView.findViewById<ImageView>(R.id.iv_private)
        val lastPushView = itemView.findViewById<ImageView>(R.id.iv_last_push)
        val collectInfoText = itemView.findViewById<TextView>(R.id.tv_collection_f_item_name)
    }

    companion object {
        private object FavoriteHolderFactory : ViewHolderCreator<FavoriteViewHolder> {
            override fun create(view: View): FavoriteViewHolder {
                return FavoriteViewHolder(view)
            }
        }
    }

    override fun onBind(holder: FavoriteViewHolder) {
        super.onBind(holder)
        // For the "all" entry, clearing Glide cancels any load a recycled holder still has
        // pending, so an old cover cannot land over the fixed drawable.
        if (favoriteInfo.isAll){
            holder.collectInfoText.text = "全部收藏夹"
            Glide.with(holder.itemView).clear(holder.icon)
            holder.icon.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_favorites_item_empty))
        }else{
            // When mFavorite is null this branch leaves the icon and title as the previous bind
            // left them.
            favoriteInfo.mFavorite?.let {
                favorite->
                val imgUrl = if (favorite.last_content_covers.isNullOrEmpty()){
                    null
                } else{
                    favorite.last_content_covers?.get(0)
                }
                Glide.with(holder.itemView).load(imgUrl)
                        .placeholder(R.mipmap.meteor_favorites_item_empty)
                        .into(holder.icon)

                holder.collectInfoText.text = favorite.title
            }
        }
        // The badges read mFavorite even for the "all" entry, so they are hidden there whenever
        // mFavorite is null.
        holder.multiCollaboratorsView.visibility = visibilityOf(favoriteInfo.mFavorite?.is_multiple_collaborators)
        holder.privateView.visibility = visibilityOf(favoriteInfo.mFavorite?.is_private)
        holder.lastPushView.visibility = visibilityOf(favoriteInfo.mFavorite?.is_last_push)
    }

    override fun getLayoutRes(): Int {
        return R.layout.cloud_tellerel_collection_favorites_item
    }

    override fun createViewHolderFactory(): ViewHolderCreator<FavoriteViewHolder> {
        return FavoriteHolderFactory
    }

    /**
     * A null flag counts as false, so missing data hides the badge rather than showing it.
     */
    private fun visibilityOf(boolean: Boolean?):Int{
        return if (boolean!=null && boolean){
            View.VISIBLE
        }else{
            View.GONE
        }
    }

}
