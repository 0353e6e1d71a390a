package com.galravan.photon.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Photon IM SDK's local store (the SDK is not public): the signed-in user's
 * conversations and their messages, kept in a file of that user's under the app's files dir.
 * PhotonIMClient opens it for the user it is attached to and saves what it sends and receives.
 */
public class PhotonIMDatabase {
    private static final PhotonIMDatabase INSTANCE = new PhotonIMDatabase();

    private static final class Conversation {
        int chatType;
        String chatWith;
        int unread;
        boolean hidden;
        final List<PhotonIMMessage> messages = new ArrayList<>();
    }

    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private File file;
    private long cursor;

    public static PhotonIMDatabase getInstance() {
        return INSTANCE;
    }

    synchronized void open(File dir, String uid) {
        conversations.clear();
        cursor = 0;
        file = new File(dir, "photon_im_" + uid + ".json");
        if (!file.exists()) return;
        try {
            JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            cursor = root.get("cursor").getAsLong();
            for (JsonElement e : root.getAsJsonArray("conversations")) {
                JsonObject o = e.getAsJsonObject();
                Conversation c = conversation(o.get("chatType").getAsInt(), o.get("chatWith").getAsString());
                c.unread = o.get("unread").getAsInt();
                c.hidden = o.get("hidden").getAsBoolean();
                for (JsonElement m : o.getAsJsonArray("messages")) c.messages.add(Wire.fromJson(m.getAsJsonObject()));
            }
        } catch (IOException | RuntimeException e) {
            conversations.clear();
            cursor = 0;
        }
    }

    synchronized void close() {
        conversations.clear();
        file = null;
    }

    synchronized long cursor() {
        return cursor;
    }

    /** Keeps a message that came from the server and counts it unread. */
    synchronized void receive(PhotonIMMessage message, long newCursor) {
        boolean known = find(message.chatType, message.chatWith, message.id) != null;
        put(message);
        if (!known) conversation(message.chatType, message.chatWith).unread++;
        cursor = newCursor;
        save();
    }

    public synchronized PhotonIMMessage findMessage(int chatType, String chatWith, String id) {
        return find(chatType, chatWith, id);
    }

    public synchronized void saveMessage(PhotonIMMessage message) {
        put(message);
        save();
    }

    public void saveOrUpdateMessage(PhotonIMMessage message) {
        saveMessage(message);
    }

    /** Replaces a stored message; one that isn't stored is left out. */
    public synchronized void updateMessage(PhotonIMMessage message) {
        if (find(message.chatType, message.chatWith, message.id) == null) return;
        put(message);
        save();
    }

    public synchronized void saveOrUpdateMessageBatch(int chatType, String chatWith, List<PhotonIMMessage> messages) {
        for (PhotonIMMessage m : messages) {
            m.chatType = chatType;
            m.chatWith = chatWith;
            put(m);
        }
        save();
    }

    public synchronized void deleteMessage(int chatType, String chatWith, String id) {
        Conversation c = conversations.get(key(chatType, chatWith));
        if (c == null) return;
        c.messages.removeIf(m -> m.id.equals(id));
        save();
    }

    /** Takes the conversation off the session list, and drops its messages when deleteMessages. */
    public synchronized void deleteSession(int chatType, String chatWith, boolean deleteMessages) {
        Conversation c = conversations.get(key(chatType, chatWith));
        if (c == null) return;
        if (deleteMessages) {
            conversations.remove(key(chatType, chatWith));
        } else {
            c.hidden = true;
            c.unread = 0;
        }
        save();
    }

    /** Conversations with a message, the latest first. */
    public synchronized List<PhotonIMSession> findSessionList(int start, int count) {
        List<PhotonIMSession> all = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.hidden || c.messages.isEmpty()) continue;
            PhotonIMSession s = new PhotonIMSession();
            s.chatType = c.chatType;
            s.chatWith = c.chatWith;
            s.unreadCount = c.unread;
            s.lastMessage = c.messages.get(c.messages.size() - 1);
            all.add(s);
        }
        all.sort(Comparator.comparingLong((PhotonIMSession s) -> s.lastMessage.time).reversed());
        return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + count)));
    }

    /** Up to count messages before the one with anchorId (the latest ones when it is null), oldest first. */
    public synchronized List<PhotonIMMessage> findMessageList(int chatType, String chatWith, String anchorId, int count) {
        Conversation c = conversations.get(key(chatType, chatWith));
        if (c == null) return new ArrayList<>();
        int end = c.messages.size();
        if (anchorId != null) {
            for (int i = 0; i < c.messages.size(); i++) {
                if (c.messages.get(i).id.equals(anchorId)) end = i;
            }
        }
        return new ArrayList<>(c.messages.subList(Math.max(0, end - count), end));
    }

    public synchronized int getTotalUnreadCount() {
        int n = 0;
        for (Conversation c : conversations.values()) n += c.unread;
        return n;
    }

    public synchronized void updateSessionUnreadCount(int chatType, String chatWith, int count) {
        Conversation c = conversations.get(key(chatType, chatWith));
        if (c == null) return;
        c.unread = count;
        save();
    }

    private PhotonIMMessage find(int chatType, String chatWith, String id) {
        Conversation c = conversations.get(key(chatType, chatWith));
        if (c == null || id == null) return null;
        for (PhotonIMMessage m : c.messages) {
            if (id.equals(m.id)) return m;
        }
        return null;
    }

    private void put(PhotonIMMessage message) {
        Conversation c = conversation(message.chatType, message.chatWith);
        c.hidden = false;
        for (Iterator<PhotonIMMessage> it = c.messages.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(message.id)) it.remove();
        }
        int i = c.messages.size();
        while (i > 0 && c.messages.get(i - 1).time > message.time) i--;
        c.messages.add(i, message);
    }

    private Conversation conversation(int chatType, String chatWith) {
        return conversations.computeIfAbsent(key(chatType, chatWith), k -> {
            Conversation c = new Conversation();
            c.chatType = chatType;
            c.chatWith = chatWith;
            return c;
        });
    }

    private static String key(int chatType, String chatWith) {
        return chatType + ":" + chatWith;
    }

    private void save() {
        if (file == null) return;
        JsonObject root = new JsonObject();
        root.addProperty("cursor", cursor);
        JsonArray list = new JsonArray();
        for (Conversation c : conversations.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("chatType", c.chatType);
            o.addProperty("chatWith", c.chatWith);
            o.addProperty("unread", c.unread);
            o.addProperty("hidden", c.hidden);
            o.add("messages", Wire.toJson(c.messages));
            list.add(o);
        }
        root.add("conversations", list);
        try {
            Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the store stays in memory; the next change tries the file again
        }
    }
}
