package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instant messaging: the IM login token (/v1/user/loginIm), the push device token
 * (/v1/user/setting/pushToken), the transport of the Photon IM SDK
 * stand-in (/photon/send, /photon/poll) and the group message history (/v1/group/hisMsgList).
 * A message goes to its receivers' mailboxes: the other user of a one-to-one chat, or every other
 * member of a group (GroupArea). A new IM token of a user replaces the one before it, whose client
 * is then told that it was signed in elsewhere.
 */
public final class ImArea implements Backend.Area {
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> latestToken = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> mailboxes = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> groupLogs = new LinkedHashMap<>();
    /** Each user's push device token, which a push would be sent to. */
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private long seq;
    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        backend.on("/v1/user/loginIm", c -> {
            String uid = c.requireUid();
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, uid);
            latestToken.put(uid, token);
            return Map.of("token", token);
        });
        backend.on("/v1/user/setting/pushToken", c -> {
            pushTokens.put(c.requireUid(), c.require("token"));
            return null;
        });
        backend.on("/photon/send", c -> {
            String uid = auth(c);
            JsonObject m = JsonParser.parseString(c.require("message")).getAsJsonObject();
            m.addProperty("from", uid);
            String to = m.get("to").getAsString();
            if (m.get("chatType").getAsInt() == 2) {
                GroupArea groups = backend.area(GroupArea.class);
                if (!groups.memberIds(to).contains(uid)) throw new ApiError(403, "你已不在该群聊中");
                if (!groups.maySpeak(to, uid)) throw new ApiError(403, "你已被禁言");
                sendToGroup(to, m, uid);
            } else {
                deliver(to, m);
            }
            return Map.of("id", m.get("id").getAsString(), "time", m.get("time").getAsLong());
        });
        backend.on("/photon/poll", c -> {
            String uid = auth(c);
            long after = c.num("after", 0);
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (this) {
                for (Map<String, Object> d : mailboxes.getOrDefault(uid, List.of())) {
                    if ((long) d.get("seq") > after) out.add(d);
                }
            }
            return Map.of("messages", out);
        });
        backend.on("/v1/group/hisMsgList", c -> {
            String uid = c.requireUid();
            String groupId = c.require("group_id");
            if (!backend.area(GroupArea.class).memberIds(groupId).contains(uid)) throw new ApiError(403, "你已不在该群聊中");
            String end = c.str("endTimeStamp", "").replaceAll("\\D", "");
            long before = end.isEmpty() ? Long.MAX_VALUE : Long.parseLong(end);
            List<Map<String, Object>> msgs = new ArrayList<>();
            synchronized (this) {
                for (JsonObject m : groupLogs.getOrDefault(groupId, List.of())) {
                    if (m.get("time").getAsLong() < before) msgs.add(history(m));
                }
            }
            return Map.of("msgs", msgs.subList(Math.max(0, msgs.size() - 20), msgs.size()));
        });
    }

    /** Sends a message to every member of a group but the sender, and keeps it in the group's history. */
    public synchronized void sendToGroup(String groupId, JsonObject message, String sender) {
        groupLogs.computeIfAbsent(groupId, k -> new ArrayList<>()).add(message);
        for (String member : backend.area(GroupArea.class).memberIds(groupId)) {
            if (!member.equals(sender)) deliver(member, message);
        }
    }

    private synchronized void deliver(String uid, JsonObject message) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("seq", ++seq);
        d.put("message", message);
        mailboxes.computeIfAbsent(uid, k -> new ArrayList<>()).add(d);
    }

    private String auth(Call c) {
        String token = c.require("token");
        String uid = tokens.get(token);
        if (uid == null) throw new ApiError(401, "IM token invalid");
        if (!token.equals(latestToken.get(uid))) throw new ApiError(409, "signed in elsewhere");
        return uid;
    }

    /** A message in the shape of the group history (GroupHistoryInfo.msgs). */
    private static Map<String, Object> history(JsonObject m) {
        JsonObject body = m.getAsJsonObject("body");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("arg1", body.get("arg1").getAsInt());
        data.put("arg2", body.get("arg2").getAsInt());
        data.put("data", body.has("data") ? body.get("data").getAsString() : "");
        data.put("dataType", "base64");
        data.put("size", body.get("size").getAsInt());
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("id", m.get("id").getAsString());
        h.put("fr", m.get("from").getAsString());
        h.put("to", m.get("to").getAsString());
        h.put("time", m.get("time").getAsLong());
        h.put("atType", m.has("atType") ? m.get("atType").getAsInt() : 0);
        h.put("atList", m.has("msgAtList") ? m.get("msgAtList") : List.of());
        h.put("messageType", "1");
        h.put("data", data);
        return h;
    }
}
