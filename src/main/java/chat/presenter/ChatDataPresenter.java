/*
 * Abstract data-access layer behind the chat presenters. It declares send, load, sync, delete,
 * resend, recall, read-marking and forward operations. Results come back through the nested
 * callback interfaces instead of return values.
 */
package chat.presenter;

import com.galravan.photonim.imbase.chat.bean.ChatData;

import app.core.im.base.util2.mvp.ChatPresenterApi;

import java.util.List;
import java.util.Map;

public abstract class ChatDataPresenter implements ChatPresenterApi {

    /**
     * Receives loaded messages both as a list and as a map keyed by string.
     */
    public interface ChatListCallback {

        void onLoaded(List<ChatData> data, Map<String, ChatData> map);
    }

    public interface ChatOpenCallback {

    }

    public interface ChatSendCallback {

    }

    /**
     * Reports a recall outcome with the affected message, an error code and an error message.
     */
    public interface ChatRecallCallback {

        void onRecallResult(ChatData chatData,int errorCode, String errorMsg);
    }

    /**
     * Reports a resend outcome in the same shape as the recall callback.
     */
    public interface ChatResendCallback {

        void onResendResult(ChatData chatData,int errorCode, String errorMsg);
    }

    public abstract void sendMessage(ChatData message, String resend, ChatSendCallback chatSendCallback);

    public abstract void loadHistory(int chatType, String chatWith, int includeLocal, long startDate, long endDate, ChatListCallback chatListCallback);

    public abstract void syncMessages(int chatType, String chatWith, String startDate, boolean isFirst, boolean loadLocal, int limit, String count, ChatListCallback chatListCallback);

    public abstract void deleteChat(int chatType, String chatWith, String chatId);

    public abstract void resendMessage(ChatData chatData, ChatRecallCallback chatRecallCallback);

    public abstract void recallMessage(ChatData chatData, ChatResendCallback chatResendCallback);

    public abstract void markRead(ChatData chatData);

    public abstract void forwardMessage(ChatData chatData, ChatOpenCallback chatOpenCallback);

}
