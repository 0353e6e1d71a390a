/*
 * Binds system-information rows. These have no bubble and no clickable children, and show one text
 * view. Messages with status 1 get their text from RecallTextBinder; all others show their display
 * content.
 */
package chat.item;

import android.widget.TextView;

import com.galravan.photonim.imbase.R;
import com.galravan.photonim.imbase.chat.bean.ChatData;
import com.galravan.photonim.imbase.utils.recycleadapter.ItemData;

import app.util2.RecallTextBinder;
import app.im.helper.view.adapter.ItemViewHolder;

public class ChatSysInfoItem extends ChatMessageRowBinder {

    @Override
    public int getViewType() {
        return 6;
    }

    @Override
    public int[] getClickIds() {
        // An empty array, so no child view of this row is registered for clicks.
        return new int[0];
    }

    @Override
    public boolean hasBubble() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_chat_item_sys_info_v2;
    }

    @Override
    public void bind(ItemViewHolder holder, int position, ItemData itemData) {
        super.bind(holder, position, itemData);
        ChatData chatData = (ChatData) itemData;
        // A null item leaves the text view as it was, which on a recycled holder is the previous
        // row's text.
        if (chatData != null) {
            if (chatData.getMsgStatus() == 1) {
                RecallTextBinder.bindRecallText(holder.getView(R.id.tvSysInfo), chatData);
            } else {
                ((TextView) holder.getView(R.id.tvSysInfo)).setText(chatData.getContentShow());
            }
        }
    }
}
