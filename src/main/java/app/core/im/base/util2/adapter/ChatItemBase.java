/*
 * Adapts a caller-owned list of chat messages to RecyclerView rows by handing each view type to a
 * BaseChatItem. getItemViewType reads the message's itemType, and onCreateViewHolder inflates that
 * item's layout and wires its click ids once per holder. onBindViewHolder then passes the holder,
 * position and message to the same item. The list is held by reference, so the caller changes it
 * and makes the usual notify calls itself. The two listeners are public fields read at click time,
 * so they may be set after rows exist.
 */
package app.core.im.base.util2.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galravan.photonim.imbase.chat.bean.ChatData;

import java.util.List;

import app.im.helper.view.adapter.BaseChatItem;
import app.im.helper.view.adapter.ItemViewHolder;
import chat.item.ChatNormalLeftItem;
import chat.item.ChatNormalRightItem;
import chat.item.ChatSysInfoItem;

/**
 * The chat list's adapter: each message is shown by the row of its itemType (4 received, 5 sent,
 * 6 a system line). Taps and long presses on a row's click ids go to the listeners with the
 * message under them.
 */
public class ChatItemBase extends RecyclerView.Adapter<ItemViewHolder> {

    public interface OnChildClickListener {
        void onChildClick(View view, ChatData data, int position);
    }

    public interface OnChildLongClickListener {
        void onChildLongClick(View view, ChatData data, int position);
    }

    /**
     * Not copied: getDatas, getItemCount and every click read this same list. The raw List from
     * the constructor is not checked, so a non-ChatData element fails with ClassCastException when
     * it is first read.
     */
    private final List<ChatData> datas;
    /**
     * Keyed by each item's getViewType. put replaces an existing key, so if two items report the
     * same type, the one added last wins.
     */
    private final SparseArray<BaseChatItem> items = new SparseArray<>();
    public OnChildClickListener onChildClickListener;
    public OnChildLongClickListener onChildLongClickListener;

    @SuppressWarnings("unchecked")
    public ChatItemBase(List datas, ChatNormalLeftItem.LocalFileListener localFileListener,
            ChatNormalLeftItem.ChatTypeListener chatTypeListener,
            ChatNormalLeftItem.FallbackListener fallbackListener,
            boolean isPersonCard) {
        this.datas = datas;
        add(new ChatNormalLeftItem(localFileListener, chatTypeListener, fallbackListener));
        add(new ChatNormalRightItem(isPersonCard));
        add(new ChatSysInfoItem());
    }

    private void add(BaseChatItem item) {
        items.put(item.getViewType(), item);
    }

    public List<ChatData> getDatas() {
        return datas;
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).itemType;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A message whose itemType has no registered item gives null here and then fails on
        // getLayoutId.
        BaseChatItem item = items.get(viewType);
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(item.getLayoutId(), parent, false));
        for (int id : item.getClickIds()) {
            View view = holder.getView(id);
            if (view == null) continue;
            view.setOnClickListener(v -> {
                // Read when the row is tapped rather than captured at creation, because a holder
                // is reused for other positions. NO_POSITION, as for a row being removed, drops
                // the tap.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && onChildClickListener != null) {
                    onChildClickListener.onChildClick(v, datas.get(position), position);
                }
            });
        }
        for (int id : item.getOtherClickIds()) {
            View view = holder.getView(id);
            if (view == null) continue;
            view.setOnLongClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                // Returning false leaves the long press unconsumed; returning true below marks it
                // handled.
                if (position == RecyclerView.NO_POSITION || onChildLongClickListener == null) return false;
                onChildLongClickListener.onChildLongClick(v, datas.get(position), position);
                return true;
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        items.get(getItemViewType(position)).bind(holder, position, datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
