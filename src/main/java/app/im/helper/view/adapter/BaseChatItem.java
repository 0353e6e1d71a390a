package app.im.helper.view.adapter;

import com.galravan.photonim.imbase.utils.recycleadapter.ItemData;

/**
 * One kind of row of the chat list: its view type and layout, the ids whose taps (getClickIds)
 * and long presses (getOtherClickIds) the list hands on, and how it binds an item.
 */
public abstract class BaseChatItem {
    public abstract int getViewType();

    public abstract int getLayoutId();

    public abstract int[] getClickIds();

    public int[] getOtherClickIds() {
        return new int[0];
    }

    public boolean shouldShowAvatar() {
        return false;
    }

    public abstract boolean hasBubble();

    public abstract void bind(ItemViewHolder holder, int position, ItemData itemData);
}
