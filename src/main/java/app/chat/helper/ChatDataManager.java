package app.chat.helper;

import com.galravan.photonim.imbase.chat.bean.ChatData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The media messages waiting for an upload, by the upload's id, so that the message can be sent
 * once its upload has finished.
 */
public class ChatDataManager {
    private static final ChatDataManager INSTANCE = new ChatDataManager();
    private final Map<String, CopyOnWriteArrayList<ChatData>> byUpload = new ConcurrentHashMap<>();

    public static ChatDataManager getInstance() {
        return INSTANCE;
    }

    public void saveChatData(String uploadId, ChatData chatData) {
        CopyOnWriteArrayList<ChatData> list = byUpload.computeIfAbsent(uploadId, k -> new CopyOnWriteArrayList<>());
        list.addIfAbsent(chatData);
    }

    public void addChatData(String uploadId, ChatData chatData) {
        saveChatData(uploadId, chatData);
    }

    public List<ChatData> getChatDataList(String uploadId) {
        return byUpload.get(uploadId);
    }
}
