/*
 * A cell model for one user in a search result list. onBind hands the user and the follow text
 * view to FollowButtonBinder, sets the name and loads the avatar cropped to a circle. A tap opens
 * the user's page through the IUserInfo service obtained from loadServer. user may be null, in
 * which case the name and avatar load receive null.
 */
package app.dynamic.scoreitem

import android.view.View
import androidx.databinding.DataBindingUtil
import app.dynamic.binding.layout.UserCardBaseBinding as ItemStarSearchResultBinding
import app.follow.FollowButtonBinder
import app.image2.ImageLoader
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import com.zenmerex.dynamic.R
import com.zenmerex.router.loadServer
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.account.UserLiteModel

class UserSearchAdapter(val user: UserLiteModel?):
        BaseCellModel<UserSearchAdapter.UserSearchHolder>() {

    override fun onBind(holder: UserSearchHolder) {
        super.onBind(holder)
        FollowButtonBinder.bindUser(user, holder.v.followText,job)
        holder.v.nameText.text = user?.name
        ImageLoader.with(holder.itemView).load(user?.avatar_thumb).circleCrop().into(holder.v.avatarImage)
        holder.itemView.setOnClickListener {
            // A null user or uid is sent as an empty string, so the click never passes a null id.
            loadServer(IUserInfo::class.java).skipPageAndSubPage(user?.uid?:"",4)
        }
    }

    override fun onUnbind(holder: UserSearchHolder) {
        super.onUnbind(holder)
    }

    class UserSearchHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * The !! makes holder creation throw when the view has no UserCardBaseBinding, so v needs
         * no null checks in onBind.
         */
        val v = DataBindingUtil.bind<ItemStarSearchResultBinding>(itemView)!!
    }

    override fun getLayoutRes() = R.layout.item_star_search_result

    override fun createViewHolderFactory() = UserSearchHolderCreator

    object UserSearchHolderCreator : ViewHolderCreator<UserSearchHolder> {
        override fun create(view: View) =
                UserSearchHolder(view)
    }
}
