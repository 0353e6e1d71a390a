package app.chat.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import chat.model.ChatMember;

/**
 * The owner of each group chat opened, by group id; group rows mark the owner's messages.
 */
public class ChatMemberManager {
    private static final ChatMemberManager INSTANCE = new ChatMemberManager();
    private final Map<String, ChatMember> owners = new ConcurrentHashMap<>();

    public static ChatMemberManager getInstance() {
        return INSTANCE;
    }

    public ChatMember getMember(String groupId) {
        return owners.get(groupId);
    }

    public void putMember(String groupId, String ownerId) {
        ChatMember member = new ChatMember();
        member.userId = ownerId;
        owners.put(groupId, member);
    }
}
