package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The message centre: the news each user gets when others act on what is theirs, in four lists
 * (interact: comments, replies and @s; post: likes and votes on posts; collect: favorites; follow:
 * new followers), newest first. Other areas tell of a news item with post(); /v1/news/counter
 * answers only a signed-in user (403 otherwise, which the app reads as signed in elsewhere).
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

    private synchronized List<Map<String, Object>> list(String uid, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : news.getOrDefault(uid, List.of())) {
            if (type.equals(n.get("news_type"))) out.add(n);
        }
        return out;
    }
}
