/*
 * Abstract presenter for a chat screen. V must be an IChatView and M a ChatDataPresenter. It
 * declares the lifecycle, send, history, sync, read, recall and cache operations that subclasses
 * implement. It also builds a do-nothing IChatView whose getters return null and whose update
 * methods ignore their arguments.
 */
package chat.presenter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.galravan.photonim.imbase.chat.bean.ChatData;
import com.galravan.photonim.imbase.chat.ichat.IChatView;
import com.zenmerex.router.im.MURecord;

import app.core.im.base.util2.adapter.ChatItemBase;
import app.core.im.base.util2.mvp.BasePresenter;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class ChatBasePresenter<V extends IChatView, M extends ChatDataPresenter> extends BasePresenter<V, M> {
    public ChatBasePresenter(V v) {
        super(v);
    }

    /**
     * The anonymous class implements IChatView, not V, so the cast to V is unchecked. Any code
     * that calls a getter on the result gets null back.
     */
    @Override
    public V createEmptyView() {
        return (V) new IChatView() {
            @Override
            public ChatItemBase getAdapter() {
                return null;
            }

            @Override
            public RecyclerView getRecyclerView() {
                return null;
            }

            @Override
            public BasePresenter getPresenter() {
                return null;
            }

            @Override
            public void addMessage(ChatData message, String chatId, String extras) {

            }

            @Override
            public void showMessageList(List<ChatData> data, Map<String, ChatData> map) {

            }

            @Override
            public void appendMessages(List<ChatData> data, Map<String, ChatData> map, boolean scroll) {

            }

            @Override
            public void clearMessages() {

            }

            @Override
            public void removeMessage(long id) {

            }

            @Override
            public void updateMessageStatus(ChatData chatData, int status, String extra) {

            }

            @Override
            public void onMessageReceived( ChatData itemData) {

            }
        };
    }
    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onSend(ChatData message);

    public abstract void onResend(ChatData message);

    /**
     * Declared here without a body; each subclass decides how the count and the time bounds are
     * applied.
     */
    public abstract void queryHistory(int chatType, String chatWith, int count, long beginTime, long endTime);

    /**
     * Abstract as well; the meaning of the flags, the int and the tips string is left to
     * subclasses.
     */
    public abstract void querySync(int chatType, String chatWith, String startCount, boolean isAppend, boolean isBottom, int i, String tips, boolean isYesOrNo);

    public abstract void openChat(Context context, String token);

    public abstract void onRead(ChatData message);

    public abstract void removeChat(int chatType, String chatWith, String chatId);

    public abstract void updateStatus(ChatData msg, boolean isReceived);

    public abstract ChatData buildMessage(ChatData.Builder builder);

    public abstract void onDelete(ChatData message);

    public abstract File getCacheFile(Context context);

    public abstract void clearCache();

    /**
     * Receives a ChatData, an MURecord and the conversation keys, and is left for subclasses to
     * implement.
     */
    public abstract void routeMessage(ChatData chatData, MURecord murecord, int chatType, String chatWith, String chatId);

    public abstract void onRecall(ChatData message);

}
