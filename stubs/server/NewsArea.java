package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The message centre: the news each user gets when others act on what is theirs, in four lists
 * (interact: comments, replies and @s; post: likes and votes on posts; collect: favorites; follow:
 * new followers), newest first. Other areas tell of a news item with post(), of a comment or a
 * reply with commented(); /v1/news/counter answers only a signed-in user (403 otherwise, which the
 * app reads as signed in elsewhere).
 */
public final class NewsArea implements Backend.Area {
    private final Map<String, List<Map<String, Object>>> news = new LinkedHashMap<>();
    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        backend.on("/v1/news/counter", c -> {
            String uid = c.requireUid();
            Map<String, Object> counts = new LinkedHashMap<>();
            for (String type : List.of("interact", "post", "collect", "follow")) counts.put(type, list(uid, type).size());
            return counts;
        });
        backend.on("/v1/news/interact", c -> c.page(list(c.requireUid(), "interact"), 20));
        backend.on("/v1/news/post", c -> c.page(list(c.requireUid(), "post"), 20));
        backend.on("/v1/news/collect", c -> c.page(list(c.requireUid(), "collect"), 20));
        backend.on("/v1/news/follow", c -> c.page(list(c.requireUid(), "follow"), 20));
        backend.on("/v1/news/remove", c -> {
            String uid = c.requireUid();
            String id = c.require("news_id");
            synchronized (this) {
                if (!news.getOrDefault(uid, new ArrayList<>()).removeIf(n -> id.equals(n.get("news_id")))) {
                    throw new ApiError(404, "消息不存在");
                }
            }
            return null;
        });
    }

    /**
     * Tells uid of a news item of type (interact, post, collect or follow): item holds the fields
     * of that list's rows (title, user, item, comment, collection, ...); the news id, its type and
     * its time are added here.
     */
    public synchronized void post(String uid, String type, Map<String, Object> item) {
        Map<String, Object> n = new LinkedHashMap<>(item);
        n.put("news_id", String.valueOf(backend.nextId()));
        n.put("news_type", type);
        n.put("create_time", System.currentTimeMillis() / 1000);
        news.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, n);
    }

    /**
     * Tells of a comment, or of a reply when the comment map has a target (the comment or reply it
     * answers, by repliedTo), that actor wrote on item, a content (itemType 1) or a post (2) of
     * owner: an "interact" row of the message centre (CommentFragment's rows) goes to the owner
     * (interact_type 1, or 2 for a reply), to the user answered (2) and to each user @-ed in it
     * (4 in a comment, 8 in a reply), each once, and none to the writer. comment: id, type (1
     * comment, 2 reply), content, at_users (the JSON sent), create_time, target; item: id, type,
     * description, cover_url, image_url, video_url.
     */
    public void commented(String actor, int itemType, String owner, Map<String, Object> item, Map<String, Object> comment, String repliedTo) {
        boolean reply = comment.get("target") != null;
        Set<String> told = new HashSet<>(List.of(actor));
        if (told.add(owner)) interact(owner, actor, reply ? 2 : 1, itemType == 1 ? "评论了你的作品" : "评论了你的帖子", itemType, item, comment);
        if (repliedTo != null && told.add(repliedTo)) interact(repliedTo, actor, 2, "回复了你的评论", itemType, item, comment);
        JsonElement ats = JsonParser.parseString(String.valueOf(comment.get("at_users")));
        for (JsonElement at : ats.isJsonArray() ? ats.getAsJsonArray() : new JsonArray()) {
            JsonElement uid = at.isJsonObject() ? at.getAsJsonObject().get("uid") : null;
            if (uid != null && !uid.isJsonNull() && told.add(uid.getAsString())) interact(uid.getAsString(), actor, reply ? 8 : 4, reply ? "在回复中@了你" : "在评论中@了你", itemType, item, comment);
        }
    }

    private void interact(String uid, String actor, int type, String title, int itemType, Map<String, Object> item, Map<String, Object> comment) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("title", title);
        row.put("user", backend.area(ContentArea.class).author(uid, actor));
        row.put("interact_type", type);
        row.put("item_type", itemType);
        Map<String, Object> shown = new LinkedHashMap<>(item);
        shown.put("status", 2); // 2: there to open
        row.put("item", shown);
        row.put("comment", note(comment));
        row.put("trace_info", "");
        post(uid, "interact", row);
    }

    /** A comment or reply as the rows read it: its @s parsed, not liked yet. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> note(Map<String, Object> comment) {
        Map<String, Object> n = new LinkedHashMap<>(comment);
        n.put("at_users", JsonParser.parseString(String.valueOf(comment.get("at_users"))));
        n.put("in_like", false);
        n.put("trace_info", "");
        if (comment.get("target") instanceof Map) n.put("target", note((Map<String, Object>) comment.get("target")));
        return n;
    }

    private synchronized List<Map<String, Object>> list(String uid, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : news.getOrDefault(uid, List.of())) {
            if (type.equals(n.get("news_type"))) out.add(n);
        }
        return out;
    }
}
