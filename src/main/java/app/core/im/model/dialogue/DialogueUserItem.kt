/*
 * Binds one followed user into a list row. The factory builds a Holder that finds the avatar and
 * name views once. onBind fills them from the user each time the row is shown, loading
 * avatar_thumb through ImageManager with a default avatar drawable and setting the name text.
 */
package app.core.im.model.dialogue

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageManager
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.im.R
import com.zenmerex.router.account.UserLiteModel

/**
 * A user one can start a conversation with: avatar and name, the avatar leading to the profile.
 */
class DialogueUserItem(val user: UserLiteModel) : BaseItem<DialogueUserItem.Holder>() {

    override fun getLayoutRes(): Int = R.layout.im_item_dialogue_user

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<Holder> =
        CementBinderRegistry.ViewHolderCreator { Holder(it) }

    override fun onBind(holder: Holder) {
        super.onBind(holder)
        ImageManager.getInstance().loadUrl(holder.itemView.context, user.avatar_thumb, R.drawable.meteor_avatar_default, holder.avatar)
        holder.name.text = user.name
    }

    class Holder(itemView: View) : ItemViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.im_dialogue_avatar)
        val name: TextView = itemView.findViewById(R.id.im_dialogue_name)

        /**
         * Returns the avatar view itself, the same object as avatar.
         */
        fun profileView(): View = avatar
    }
}
