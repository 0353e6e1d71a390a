/*
 * Binds a group announcement to a row and, on tap, opens a dialog with the whole text, shown with
 * the fragment manager passed in.
 */
package common.core.chat.view.item

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.chat.helper.ChatModel
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.zenmerex.im.view.dialog.GroupInfoDescDialog

/**
 * One announcement of a group: its text and time; a tap shows the whole text.
 */
class AnnouncementListItem(
    private val fragmentManager: FragmentManager,
    private val announcement: IMApi.Announcement
) : BaseItem<AnnouncementListItem.Holder>() {

    override fun getLayoutRes(): Int = R.layout.im_item_announcement

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<Holder> =
        CementBinderRegistry.ViewHolderCreator { Holder(it) }

    override fun onBind(holder: Holder) {
        super.onBind(holder)
        holder.text.text = announcement.announcement
        // create_time is multiplied by 1000 before formatTime, so a value of 1 700 000 000 becomes
        // 1 700 000 000 000.
        holder.time.text = ChatModel.formatTime(announcement.create_time * 1000)
        holder.itemView.setOnClickListener {
            // Each tap makes a new dialog, tagged with the dialog class's simple name.
            GroupInfoDescDialog().apply {
                // The dialog gets its title and text under these two keys; the title is the
                // localized announcement label, the text is the announcement in full.
                arguments = Bundle().apply {
                    putString("key_title", holder.itemView.context.getString(R.string.im_group_announcement))
                    putString("key_desc", announcement.announcement)
                }
            }.show(fragmentManager, GroupInfoDescDialog::class.java.simpleName)
        }
    }

    class Holder(itemView: View) : ItemViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.im_announcement_text)
        val time: TextView = itemView.findViewById(R.id.im_announcement_time)
    }
}
