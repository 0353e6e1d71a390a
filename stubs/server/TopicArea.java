package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Topics: users create them (/v1/topic/create) and tag content with them; a topic's page
 * (/v1/topic/info), its content, hottest or newest, all or of one type (/v1/topic/content/list),
 * following (/v1/topic/relation/follow, unfollow, follows_list), search and the most followed
 * (/v1/topic/search, /v1/topic/recommend). A topic is answered in the shape of the app's TopicInfo;
 * search offers a title that is no topic yet as one to make.
 */
public final class TopicArea implements Backend.Area {
    private static final class Topic {
        final String id, title, creatorId;
        final long created = System.currentTimeMillis() / 1000;
        final Set<String> followers = new LinkedHashSet<>();
        int views;

        Topic(String id, String title, String creatorId) {
            this.id = id;
            this.title = title;
            this.creatorId = creatorId;
        }
    }

    private final Map<String, Topic> topics = new ConcurrentHashMap<>();
    private Backend backend;
    private AccountArea accounts;
    private ContentArea contents;

    @Override
    public void register(Backend b) {
        backend = b;
        accounts = b.area(AccountArea.class);
        contents = b.area(ContentArea.class);
        b.on("/v1/topic/create", c -> {
            String uid = c.requireUid();
            String title = c.require("title").replace("#", "").trim();
            if (title.isEmpty()) throw new ApiError(400, "话题名不能为空");
            Topic topic = topics.values().stream().filter(t -> t.title.equals(title)).findFirst().orElse(null);
            if (topic == null) {
                topic = new Topic(String.valueOf(backend.nextId()), title, uid);
                topics.put(topic.id, topic);
            }
            return Map.of("topic", info(uid, topic));
        });
        b.on("/v1/topic/info", c -> {
            Topic topic = find(c.require("topic_id"));
            topic.views++;
            return Map.of("topic", info(c.uid(), topic));
        });
        b.on("/v1/topic/content/list", c -> {
            Topic topic = find(c.require("topic_id"));
            String type = c.str("content_type", "0");
            List<ContentArea.Content> list = contents.feed(c.uid(), o -> o.topicIds.contains(topic.id)
                    && (type.equals("0") || type.equals(String.valueOf(o.type))));
            if (c.str("type", "newest").equals("hottest")) {
                list.sort(Comparator.comparingInt((ContentArea.Content o) -> o.likes.size() * 10 + o.views).reversed());
            }
            List<Object> out = new ArrayList<>();
            for (ContentArea.Content o : list) out.add(contents.lists(c.uid(), o.id));
            return c.page(out, 20);
        });
        b.on("/v1/topic/relation/follow", c -> {
            Topic topic = find(c.require("topic_id"));
            synchronized (topic.followers) {
                topic.followers.add(c.requireUid());
            }
            return null;
        });
        b.on("/v1/topic/relation/unfollow", c -> {
            Topic topic = find(c.require("topic_id"));
            synchronized (topic.followers) {
                if (!topic.followers.remove(c.requireUid())) throw new ApiError(1015, "还没有关注该话题");
            }
            return null;
        });
        b.on("/v1/topic/relation/follows_list", c -> {
            String uid = c.str("remote_id", c.uid());
            if (uid == null) throw new ApiError(403, "请先登录");
            return c.page(infos(c.uid(), followed(uid)), 20);
        });
        b.on("/v1/topic/search", c -> {
            String kw = c.str("kw", c.str("keyword", "")).trim();
            List<Object> found = infos(c.uid(), matching(kw));
            // a title that is no topic yet comes first, with no id and status 0: picked, the app makes it a topic
            if (!kw.isEmpty() && topics.values().stream().noneMatch(t -> t.title.equals(kw))) {
                found.add(0, Map.of("id", "", "title", kw, "status", 0, "last_content_covers", List.of(), "topic_waiting_tips", ""));
            }
            return c.page(found, 20);
        });
        b.on("/v1/topic/recommend", c -> c.page(infos(c.uid(), popular()), 20));
    }

    // ---- the API other areas use

    /** The title of a topic, or null when there is none of that id. */
    public String title(String id) {
        Topic topic = id == null ? null : topics.get(id);
        return topic == null ? null : topic.title;
    }

    /** The ids of the topics uid follows, in the order followed. */
    public List<String> followed(String uid) {
        List<String> ids = new ArrayList<>();
        topics.values().stream().sorted(Comparator.comparingLong(t -> Long.parseLong(t.id))).forEach(t -> {
            synchronized (t.followers) {
                if (t.followers.contains(uid)) ids.add(t.id);
            }
        });
        return ids;
    }

    /** The ids of the topics whose title holds kw (all for an empty kw), most followed first. */
    public List<String> matching(String kw) {
        List<String> ids = new ArrayList<>();
        for (String id : popular()) if (topics.get(id).title.contains(kw)) ids.add(id);
        return ids;
    }

    /** Every topic, the most followed first, then the newest. */
    public List<String> popular() {
        List<Topic> list = new ArrayList<>(topics.values());
        list.sort(Comparator.comparingInt((Topic t) -> t.followers.size())
                .thenComparingLong(t -> Long.parseLong(t.id)).reversed());
        List<String> ids = new ArrayList<>();
        for (Topic t : list) ids.add(t.id);
        return ids;
    }

    public List<Object> infos(String viewer, List<String> ids) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) out.add(info(viewer, topics.get(id)));
        return out;
    }

    /** A topic in the shape of the app's TopicInfo, as viewer sees it. */
    public Map<String, Object> info(String viewer, String id) {
        return info(viewer, find(id));
    }

    private Map<String, Object> info(String viewer, Topic topic) {
        List<ContentArea.Content> latest = contents.feed(viewer, o -> o.topicIds.contains(topic.id));
        List<String> covers = new ArrayList<>();
        for (ContentArea.Content o : latest.subList(0, Math.min(3, latest.size()))) {
            covers.add(String.valueOf(contents.lists(viewer, o.id).get("cover_url")));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", topic.id);
        m.put("title", topic.title);
        m.put("description", "");
        m.put("cover_url", covers.isEmpty() ? "" : covers.get(0));
        m.put("author_id", topic.creatorId);
        m.put("creator", creator(viewer, topic.creatorId));
        m.put("create_time", String.valueOf(topic.created));
        m.put("exclusive", false);
        synchronized (topic.followers) {
            m.put("fans_count", topic.followers.size());
            m.put("followed", viewer != null && topic.followers.contains(viewer));
        }
        m.put("label", Map.of("bgColor", "#00000000", "color", "#00000000", "text", ""));
        m.put("recommend", 0);
        m.put("last_content_covers", covers);
        m.put("status", 2); // open to all: the app tags content only with a topic of status 2
        m.put("views_count", topic.views);
        m.put("topic_waiting_tips", "");
        m.put("trace_info", "");
        m.put("group_id", "0");
        m.put("is_join_group", false);
        return m;
    }

    private Map<String, Object> creator(String viewer, String uid) {
        Map<String, Object> m = accounts.exists(uid) ? contents.author(viewer, uid) : new LinkedHashMap<>(Map.of(
                "uid", uid, "nickname", "", "avatar", "", "avatar_thumb", "", "age", 0, "gender", 0, "relationship", 0));
        m.put("status", 0);
        m.put("is_owner", true);
        m.put("is_self", uid.equals(viewer));
        m.put("show_delete", false);
        return m;
    }

    private Topic find(String id) {
        Topic topic = id == null ? null : topics.get(id);
        if (topic == null) throw new ApiError(404, "话题不存在");
        return topic;
    }
}
