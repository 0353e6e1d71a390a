package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Content: the pictures and videos users publish into their favorites (/v1/content/publish,
 * update, info, like, view), what a viewer hides (/v1/content/block, /v1/notInterested, with the
 * reasons of /v1/content/tags), similar content (/v1/content/similar), and reports of anything
 * (/v1/report, with the reasons to pick from in the app config's report_reasons, by group). A
 * content is answered in the shape of the app's Lists model. Users come from AccountArea, topics
 * from TopicArea; favorites (collections) fill in through the hooks below.
 */
public final class ContentArea implements Backend.Area {
    static final int IMAGE = 1, VIDEO = 2;

    static final class Content {
        final String id, authorId;
        final long created = System.currentTimeMillis() / 1000;
        int type, width, height;
        float duration;
        String description = "", image = "", video = "", cover = "", collectionId = "";
        List<String> topicIds = new ArrayList<>();
        /** The content this one was collected from (a copy), or null. */
        String rootId;
        final Set<String> likes = ConcurrentHashMap.newKeySet();
        int views;

        Content(String id, String authorId) {
            this.id = id;
            this.authorId = authorId;
        }
    }

    // Seed data: the report reasons of each group the app's report dialogs read are the operators' configuration.
    private static final List<String> ABUSE = List.of("色情低俗", "违法违规", "广告内容", "搬运抄袭", "不友善内容", "造谣", "其他");
    private static final Map<String, List<String>> REPORT_REASONS = Map.of(
            "content", ABUSE, "post", ABUSE, "collection", ABUSE,
            "comment_reply", List.of("不友善内容", "色情低俗", "广告内容", "造谣", "其他"),
            "user", List.of("头像或昵称违规", "冒充他人", "骚扰谩骂", "广告营销", "色情低俗", "其他"),
            "im_message", List.of("骚扰谩骂", "广告营销", "诈骗", "色情低俗", "其他"));

    private final Map<String, Content> contents = new ConcurrentHashMap<>();
    /** viewer -> the contents and authors it does not want to see. */
    private final Map<String, Set<String>> hidden = new ConcurrentHashMap<>();
    /** The reports sent: uid, target_id, target_type, reason, extra. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private Backend backend;
    private AccountArea accounts;

    /** Turns an uploaded media uuid into its URL; the media area sets it. */
    public volatile Function<String, String> mediaUrl = Function.identity();
    /** The title of a favorite, by id (null when unknown); the favorites area sets it. */
    public volatile Function<String, String> collectionTitle = id -> null;
    /** Whether a viewer has collected a content into one of its favorites. */
    public volatile BiFunction<String, String, Boolean> collected = (viewer, id) -> false;
    /** The favorites related to a content, as the app's Favorite model, for a viewer. */
    public volatile BiFunction<String, String, List<Object>> relatedCollections = (viewer, id) -> new ArrayList<>();

    @Override
    public void register(Backend b) {
        backend = b;
        accounts = b.area(AccountArea.class);
        b.area(AppArea.class).config.put("report_reasons", REPORT_REASONS);
        b.on("/v1/content/publish", c -> Map.of("content", lists(c.uid(), publish(c.requireUid(), c.params).id)));
        b.on("/v1/content/update", c -> {
            Content content = mine(c);
            content.description = c.str("description", content.description);
            String collectionId = c.str("collection_id", "0");
            if (!collectionId.equals("0")) content.collectionId = collectionId; // "0": the folder stays
            if (c.str("cover", "").length() > 0) content.cover = mediaUrl.apply(c.str("cover"));
            return Map.of("content", lists(c.uid(), content.id));
        });
        b.on("/v1/content/info", c -> Map.of("content", lists(c.uid(), find(c.require("content_id")).id)));
        b.on("/v1/content/like", c -> {
            Content content = find(c.require("content_id"));
            String uid = c.requireUid();
            if (!content.likes.remove(uid)) content.likes.add(uid);
            return Map.of("in_like", content.likes.contains(uid), "like_num", content.likes.size());
        });
        b.on("/v1/content/view", c -> {
            find(c.require("content_id")).views++;
            return null;
        });
        b.on("/v1/content/similar", c -> {
            Content content = find(c.require("content_id"));
            // the app's tabs: 0 all, 1 pictures, 2 videos
            int type = Integer.parseInt(c.str("type", "0"));
            List<Object> list = new ArrayList<>();
            for (Content other : feed(c.uid(), o -> !root(o).equals(root(content)) && (type == 0 || o.type == type) && similar(content, o))) {
                list.add(lists(c.uid(), other.id));
            }
            return c.page(list, 20);
        });
        b.on("/v1/content/related_collection", c -> c.page(relatedCollections.apply(c.uid(), find(c.require("content_id")).id), 20));
        b.on("/v1/content/tags", c -> Map.of("tags", reasons(find(c.require("content_id")))));
        b.on("/v1/content/block", c -> {
            Content content = find(c.require("content_id"));
            Set<String> mine = hidden.computeIfAbsent(c.requireUid(), k -> ConcurrentHashMap.newKeySet());
            mine.add(content.id);
            // a chosen reason hides its author or its topic too
            for (String tag : c.str("tag_ids", "").split(",")) {
                if (!tag.isEmpty()) mine.add(tag);
            }
            return null;
        });
        b.on("/v1/notInterested", c -> {
            String uid = c.requireUid();
            hidden.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(c.require("target_id"));
            return null;
        });
        b.on("/v1/report", c -> {
            Map<String, String> report = new LinkedHashMap<>();
            report.put("uid", c.requireUid());
            report.put("target_id", c.require("target_id"));
            report.put("target_type", c.require("target_type"));
            report.put("reason", c.require("reason"));
            report.put("extra", c.str("extra", ""));
            reports.add(report);
            backend.log("report " + report);
            return null;
        });
    }

    // ---- the API other areas use

    /** Publishes a content for uid from the publish form fields; media fields hold uuids or URLs. */
    public Content publish(String uid, Map<String, String> f) {
        Content content = new Content(String.valueOf(backend.nextId()), uid);
        content.type = Integer.parseInt(f.getOrDefault("content_type", f.containsKey("video") ? "2" : "1"));
        content.description = f.getOrDefault("description", "");
        content.width = (int) Float.parseFloat(f.getOrDefault("width", "0"));
        content.height = (int) Float.parseFloat(f.getOrDefault("height", "0"));
        content.duration = Float.parseFloat(f.getOrDefault("duration", "0"));
        content.collectionId = f.getOrDefault("collection_id", "");
        if (content.type == VIDEO) {
            content.video = media(f.get("video"));
            content.cover = media(f.getOrDefault("cover", ""));
        } else {
            content.image = media(f.containsKey("image") ? f.get("image") : f.getOrDefault("video", ""));
        }
        if (content.image.isEmpty() && content.video.isEmpty()) throw new ApiError(400, "missing media");
        for (String t : f.getOrDefault("topic_ids", "").split(",")) {
            if (!t.isBlank()) content.topicIds.add(t.trim());
        }
        contents.put(content.id, content);
        return content;
    }

    /** A copy of a content, collected by uid into one of its favorites. */
    public Content copy(String uid, String id, String collectionId) {
        Content from = find(id);
        Content copy = new Content(String.valueOf(backend.nextId()), uid);
        copy.type = from.type;
        copy.width = from.width;
        copy.height = from.height;
        copy.duration = from.duration;
        copy.description = from.description;
        copy.image = from.image;
        copy.video = from.video;
        copy.cover = from.cover;
        copy.topicIds = new ArrayList<>(from.topicIds);
        copy.collectionId = collectionId;
        copy.rootId = from.rootId != null ? from.rootId : from.id;
        contents.put(copy.id, copy);
        return copy;
    }

    public Content find(String id) {
        Content content = id == null ? null : contents.get(id);
        if (content == null || !accounts.exists(content.authorId)) throw new ApiError(404, "内容不存在");
        return content;
    }

    public void remove(String id) {
        contents.remove(id);
    }

    /** The contents that viewer may see and that pass the filter, newest first. */
    public List<Content> feed(String viewer, java.util.function.Predicate<Content> filter) {
        Set<String> mine = viewer == null ? Set.of() : hidden.getOrDefault(viewer, Set.of());
        List<Content> list = new ArrayList<>();
        for (Content content : contents.values()) {
            if (!accounts.exists(content.authorId) || mine.contains(content.id) || mine.contains(content.authorId)) continue;
            if (viewer != null && accounts.blocked(viewer, content.authorId)) continue;
            if (content.topicIds.stream().anyMatch(mine::contains)) continue;
            if (filter.test(content)) list.add(content);
        }
        list.sort(Comparator.comparingLong((Content o) -> Long.parseLong(o.id)).reversed());
        return list;
    }

    /** A content in the shape of the app's Lists model, as viewer sees it. */
    public Map<String, Object> lists(String viewer, String id) {
        Content content = find(id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", content.id);
        m.put("author_id", content.authorId);
        m.put("author", author(viewer, content.authorId));
        m.put("content_type", content.type);
        m.put("sub_type", content.image.endsWith(".gif") ? "gif" : "");
        m.put("description", content.description);
        m.put("image_url", content.image);
        m.put("video_url", content.video);
        m.put("cover_url", content.type == VIDEO ? content.cover : content.image);
        m.put("first_frame_url", content.cover);
        m.put("cover", content.cover);
        m.put("video", content.video);
        m.put("width", content.width);
        m.put("height", content.height);
        m.put("duration", content.duration);
        m.put("length", (long) content.duration);
        m.put("create_time", content.created);
        List<Object> topics = new ArrayList<>();
        TopicArea topicArea = backend.area(TopicArea.class);
        for (String t : content.topicIds) {
            String title = topicArea == null ? null : topicArea.title(t);
            if (title != null) topics.add(Map.of("topic_id", t, "title", title));
        }
        m.put("topics", topics);
        String collectionTitle = this.collectionTitle.apply(content.collectionId);
        m.put("collection", collectionTitle == null ? null : Map.of("id", content.collectionId, "title", collectionTitle));
        m.put("collected", viewer != null && collected.apply(viewer, content.id));
        m.put("collect_num", (int) contents.values().stream().filter(o -> content.id.equals(o.rootId)).count());
        CommentArea comments = backend.area(CommentArea.class);
        m.put("comment_num", comments == null ? 0 : comments.count(content.id));
        m.put("liked", viewer != null && content.likes.contains(viewer));
        m.put("liked_num", content.likes.size());
        m.put("view_num", content.views);
        m.put("is_self", content.authorId.equals(viewer));
        m.put("is_copy", content.rootId != null);
        m.put("is_top", false);
        m.put("root_content_info", content.rootId != null && contents.containsKey(content.rootId) ? root(viewer, content.rootId) : null);
        m.put("status", 0);
        m.put("original", content.rootId == null ? 1 : 0);
        m.put("show_block", !content.authorId.equals(viewer));
        m.put("trace_info", "");
        m.put("track_info", Map.of("content_id", content.id));
        return m;
    }

    /** The profile of an author as the app's Author model reads it. */
    public Map<String, Object> author(String viewer, String uid) {
        Map<String, Object> u = accounts.user(viewer, uid);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("uid", uid);
        a.put("nickname", u.get("name"));
        a.put("avatar", u.get("avatar"));
        a.put("avatar_thumb", u.get("avatar_thumb"));
        a.put("age", u.get("age"));
        a.put("gender", u.get("gender"));
        a.put("relationship", u.getOrDefault("relationship", 0));
        return a;
    }

    private Map<String, Object> root(String viewer, String id) {
        Content root = contents.get(id);
        return Map.of("id", root.id, "author", author(viewer, root.authorId));
    }

    private String media(String value) {
        return value == null || value.isEmpty() ? "" : mediaUrl.apply(value);
    }

    private Content mine(Call c) {
        Content content = find(c.require("content_id"));
        if (!content.authorId.equals(c.requireUid())) throw new ApiError(403, "只能编辑自己的内容");
        return content;
    }

    /** The content a copy was collected from, or the content itself. */
    private static String root(Content content) {
        return content.rootId != null ? content.rootId : content.id;
    }

    /** Two contents are similar when they share a topic, or neither has one and they are of one type. */
    private static boolean similar(Content a, Content b) {
        if (a.topicIds.isEmpty() && b.topicIds.isEmpty()) return a.type == b.type;
        return a.topicIds.stream().anyMatch(b.topicIds::contains);
    }

    /** The reasons a viewer may give for not wanting a content: its author, or one of its topics. */
    private List<Object> reasons(Content content) {
        List<Object> tags = new ArrayList<>();
        tags.add(Map.of("tag_id", content.authorId, "title", "不想看作者：" + accounts.user(null, content.authorId).get("name")));
        TopicArea topicArea = backend.area(TopicArea.class);
        for (String t : content.topicIds) {
            String title = topicArea == null ? null : topicArea.title(t);
            if (title != null) tags.add(Map.of("tag_id", t, "title", "不想看话题：#" + title));
        }
        return tags;
    }
}
