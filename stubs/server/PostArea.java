package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Posts: publishing picture (post_type 1), PK vote (2) and score (4) posts with their uploaded
 * media, the feeds (home, followed users, a topic, a user, search, stars), a post's detail, likes,
 * votes and scores (/v1/post/rate), comments and replies with their likes, removal, stars (the
 * authors whose posts got the most likes, by category) and rights-protection complaints about a
 * content item. Users come from AccountArea, media from MediaArea, follows from ProfileArea, topic
 * titles from TopicArea, the content complained about from ContentArea; SearchArea finds posts here.
 * Each comment and reply is news to the users it concerns (NewsArea.commented).
 */
public final class PostArea implements Backend.Area {
    /** The categories of PK and score posts, by the flag the app sends (its type picker). */
    private static final Map<String, String> CATEGORIES = new LinkedHashMap<>();

    static {
        CATEGORIES.put("1", "人物");
        CATEGORIES.put("2", "萌宠");
        CATEGORIES.put("4", "美食");
        CATEGORIES.put("8", "风景");
    }

    private static final int STARS = 20;

    private static final class Post {
        final String id, author, type, category, description, collection;
        final List<String> options = new ArrayList<>(), topics = new ArrayList<>();
        final List<Map<String, Object>> medias = new ArrayList<>();
        final long time = System.currentTimeMillis() / 1000;
        final Set<String> likes = ConcurrentHashMap.newKeySet();
        /** uid -> the user's score of each option (PK: 1 for the chosen option, else 0). */
        final Map<String, float[]> rates = new ConcurrentHashMap<>();
        final List<Comment> comments = new CopyOnWriteArrayList<>();
        volatile boolean removed;

        Post(String id, String author, Call c) {
            this.id = id;
            this.author = author;
            this.type = c.require("post_type");
            this.category = c.str("category", "0");
            this.description = c.str("description", "");
            this.collection = c.str("media_collection_id", "");
        }
    }

    /** A comment (replyTo null) or a reply to one (comment is its comment, replyTo whom it answers). */
    private static final class Comment {
        final String id, author, content, atUsers;
        final Post post;
        final Comment comment;
        final String replyTo;
        final long time = System.currentTimeMillis() / 1000;
        final Set<String> likes = ConcurrentHashMap.newKeySet();
        final List<Comment> replies = new CopyOnWriteArrayList<>();
        volatile boolean removed;

        Comment(String id, String author, Call c, Post post, Comment comment, String replyTo) {
            this.id = id;
            this.author = author;
            this.content = c.require("content");
            this.atUsers = c.str("at_users", "[]");
            this.post = post;
            this.comment = comment;
            this.replyTo = replyTo;
        }
    }

    private final Map<String, Post> posts = new ConcurrentHashMap<>();
    private final List<Post> order = new CopyOnWriteArrayList<>();
    private final Map<String, Comment> comments = new ConcurrentHashMap<>();
    /** Rights-protection complaints: who, about which content, why, the proof pictures. */
    public final List<Map<String, Object>> complaints = new CopyOnWriteArrayList<>();
    private Backend backend;
    private AccountArea accounts;
    private MediaArea media;
    private TopicArea topics;

    @Override
    public void register(Backend b) {
        backend = b;
        accounts = b.area(AccountArea.class);
        media = b.area(MediaArea.class);
        topics = b.area(TopicArea.class);
        b.area(SearchArea.class).posts = (viewer, kw) -> posts(viewer, p -> matches(p, kw.toLowerCase()), false);
        b.on("/v1/post/publish", this::publish);
        b.on("/v1/post/info", c -> Map.of("post", post(c.uid(), visible(c.uid(), c.require("post_id")))));
        b.on("/v1/post/remove", c -> {
            Post p = own(c, c.require("post_id"));
            p.removed = true;
            return null;
        });
        b.on("/v1/post/like", c -> {
            String me = c.requireUid();
            Post p = visible(me, c.require("post_id"));
            if (!p.likes.remove(me)) p.likes.add(me);
            return post(me, p);
        });
        b.on("/v1/post/rate", this::rate);
        b.on("/v1/home/posts", c -> feed(c, p -> true));
        b.on("/v1/home/followPosts", c -> {
            List<String> following = backend.area(ProfileArea.class).following(c.requireUid());
            return feed(c, p -> following.contains(p.author));
        });
        b.on("/v1/user/post/lists", c -> {
            String uid = c.require("remote_id");
            return feed(c, p -> p.author.equals(uid));
        });
        b.on("/v1/topic/post/lists", c -> {
            String topic = c.require("topic_id");
            return feed(c, p -> p.topics.contains(topic));
        });
        b.on("/v1/search/posts", c -> {
            String kw = c.require("keyword").toLowerCase();
            return feed(c, p -> matches(p, kw));
        });
        b.on("/v1/star/posts", c -> {
            List<String> stars = stars("0");
            return feed(c, p -> stars.contains(p.author));
        });
        b.on("/v1/star/lists", this::starLists);
        b.on("/v1/star/search", c -> {
            String kw = c.require("kw");
            List<Object> found = new ArrayList<>();
            for (String uid : stars("0")) {
                Map<String, Object> u = accounts.user(c.uid(), uid);
                if (String.valueOf(u.get("name")).contains(kw)) found.add(u);
            }
            return c.page(found, 20);
        });
        b.on("/v1/post/comment/lists", c -> {
            Post p = visible(c.uid(), c.require("post_id"));
            Map<String, Object> page = c.page(comments(c.uid(), p), 20);
            page.put("last_score", 0);
            return page;
        });
        b.on("/v1/post/comment/publish", c -> {
            String me = c.requireUid();
            Post p = visible(me, c.require("post_id"));
            Comment cm = new Comment(String.valueOf(backend.nextId()), me, c, p, null, null);
            comments.put(cm.id, cm);
            p.comments.add(0, cm);
            news(cm, null);
            return comment(me, cm);
        });
        b.on("/v1/post/reply/publish", c -> {
            String me = c.requireUid();
            Comment target = live(c.require("target_id"));
            boolean toComment = c.require("target_type").equals("1");
            if (toComment == (target.comment != null)) throw new ApiError(400, "bad target_type");
            Comment parent = toComment ? target : target.comment;
            Comment r = new Comment(String.valueOf(backend.nextId()), me, c, parent.post, parent, target.author);
            comments.put(r.id, r);
            parent.replies.add(0, r);
            news(r, target);
            return comment(me, r);
        });
        b.on("/v1/post/comment/like", c -> like(c, c.require("comment_id")));
        b.on("/v1/post/reply/like", c -> like(c, c.require("reply_id")));
        b.on("/v1/post/comment/remove", c -> remove(c, c.require("comment_id")));
        b.on("/v1/post/reply/remove", c -> remove(c, c.require("reply_id")));
        b.on("/v1/content/rightsProtection", c -> {
            Map<String, Object> complaint = new LinkedHashMap<>();
            complaint.put("uid", c.requireUid());
            complaint.put("content_id", backend.area(ContentArea.class).find(c.require("content_id")).id);
            complaint.put("reason", c.require("reason"));
            List<String> proofs = List.of(c.require("proofs").split(","));
            proofs.forEach(media::url);
            complaint.put("proofs", proofs);
            complaints.add(complaint);
            return null;
        });
    }

    // ---- publishing and rating

    private Object publish(Call c) {
        String me = c.requireUid();
        Post p = new Post(String.valueOf(backend.nextId()), me, c);
        JsonElement options = JsonParser.parseString(c.str("options", "[]"));
        options.getAsJsonArray().forEach(o -> p.options.add(o.getAsString()));
        for (String t : c.str("topic_ids", "").split(",")) {
            if (!t.isBlank()) p.topics.add(t.trim());
        }
        for (JsonElement e : JsonParser.parseString(c.require("medias")).getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            String guid = m.get("guid").getAsString(), url = media.url(guid);
            String type = m.get("type").getAsString();
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("guid", guid);
            out.put("post_id", p.id);
            out.put("type", type);
            out.put("sub_type", m.has("sub_type") ? m.get("sub_type").getAsString() : "");
            out.put("width", m.get("width").getAsInt());
            out.put("height", m.get("height").getAsInt());
            out.put("length", m.get("length").getAsLong());
            out.put("duration", m.get("duration").getAsFloat());
            out.put("image_url", type.equals("video") ? "" : url);
            out.put("video_url", type.equals("video") ? url : "");
            out.put("cover_url", url);
            p.medias.add(out);
        }
        if (!List.of("1", "2", "4").contains(p.type)) throw new ApiError(400, "bad post_type");
        if (p.medias.isEmpty()) throw new ApiError(1101, "请选择图片");
        if (p.type.equals("2") && (p.options.size() != 2 || p.medias.size() != 2)) throw new ApiError(1102, "PK需要两个选项和两张图片");
        if (p.type.equals("4") && p.options.isEmpty()) throw new ApiError(1103, "请输入维度内容");
        posts.put(p.id, p);
        order.add(0, p);
        return Map.of("post", post(me, p));
    }

    private Object rate(Call c) {
        String me = c.requireUid();
        Post p = visible(me, c.require("post_id"));
        if (p.options.isEmpty()) throw new ApiError(400, "这条动态不能打分");
        if (p.rates.containsKey(me)) throw new ApiError(1104, "已经打过分了");
        JsonObject given = JsonParser.parseString(c.require("scores")).getAsJsonObject();
        float[] scores = new float[p.options.size()];
        for (Map.Entry<String, JsonElement> e : given.entrySet()) {
            int i = p.options.indexOf(e.getKey());
            if (i < 0) throw new ApiError(400, "unknown option " + e.getKey());
            scores[i] = e.getValue().getAsFloat();
        }
        boolean pk = p.type.equals("2");
        for (float s : scores) {
            if (pk ? s != 0 && s != 1 : s < 1 || s > 10) throw new ApiError(400, "bad score " + s);
        }
        if (pk && scores[0] + scores[1] != 1) throw new ApiError(400, "PK只能选一个");
        p.rates.put(me, scores);
        return post(me, p);
    }

    // ---- comments

    /** The message centre tells those a comment or a reply (to target) concerns of it (NewsArea). */
    private void news(Comment cm, Comment target) {
        Map<String, Object> media = cm.post.medias.get(0), item = new LinkedHashMap<>();
        item.put("id", cm.post.id);
        item.put("description", cm.post.description);
        for (String k : List.of("type", "cover_url", "image_url", "video_url")) item.put(k, media.get(k));
        Map<String, Object> note = brief(cm);
        if (target != null) note.put("target", brief(target));
        backend.area(NewsArea.class).commented(cm.author, 2, cm.post.author, item, note, target == null ? null : target.author);
    }

    private static Map<String, Object> brief(Comment cm) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", cm.id);
        m.put("type", cm.comment == null ? 1 : 2);
        m.put("content", cm.content);
        m.put("at_users", cm.atUsers);
        m.put("create_time", cm.time);
        return m;
    }

    private Object like(Call c, String id) {
        String me = c.requireUid();
        Comment cm = live(id);
        if (!cm.likes.remove(me)) cm.likes.add(me);
        return comment(me, cm);
    }

    private Object remove(Call c, String id) {
        String me = c.requireUid();
        Comment cm = live(id);
        if (!cm.author.equals(me) && !cm.post.author.equals(me)) throw new ApiError(1105, "只能删除自己的评论");
        cm.removed = true;
        return null;
    }

    private Comment live(String id) {
        Comment cm = comments.get(id);
        if (cm == null || cm.removed || (cm.comment != null && cm.comment.removed) || cm.post.removed) {
            throw new ApiError(1106, "评论不存在");
        }
        return cm;
    }

    private List<Object> comments(String viewer, Post p) {
        List<Object> list = new ArrayList<>();
        for (Comment cm : p.comments) {
            if (!cm.removed && shown(viewer, cm.author)) list.add(comment(viewer, cm));
        }
        return list;
    }

    private Map<String, Object> comment(String viewer, Comment cm) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", cm.id);
        m.put("post_id", cm.post.id);
        m.put("content", cm.content);
        m.put("content_id", "");
        m.put("at_users", JsonParser.parseString(cm.atUsers));
        m.put("author", author(viewer, cm.author));
        m.put("author_id", cm.author);
        m.put("create_time", cm.time);
        m.put("in_like", viewer != null && cm.likes.contains(viewer));
        m.put("like_num", cm.likes.size());
        m.put("is_author", cm.author.equals(cm.post.author));
        m.put("is_self", cm.author.equals(viewer));
        if (cm.comment == null) {
            m.put("comment_id", cm.id);
            m.put("reply_id", "");
            List<Object> replies = new ArrayList<>();
            for (Comment r : cm.replies) {
                if (!r.removed && shown(viewer, r.author)) replies.add(comment(viewer, r));
            }
            m.put("replies", replies);
            m.put("reply_num", replies.size());
            m.put("reply_to_user_id", "");
            m.put("reply_to_username", "");
        } else {
            m.put("comment_id", cm.comment.id);
            m.put("reply_id", cm.id);
            m.put("reply_to_user_id", cm.replyTo);
            m.put("reply_to_username", accounts.exists(cm.replyTo) ? accounts.brief(cm.replyTo).get("nickname") : "");
        }
        return m;
    }

    // ---- feeds and stars

    private Map<String, Object> feed(Call c, Predicate<Post> which) {
        return c.page(posts(c.uid(), which, c.str("type", "newest").equals("recommend")), 20);
    }

    /** The posts viewer sees that pass the filter, newest first, or the most liked, commented and rated first. */
    private List<Object> posts(String viewer, Predicate<Post> which, boolean hot) {
        List<Post> list = order.stream()
                .filter(p -> !p.removed && shown(viewer, p.author) && which.test(p))
                .collect(Collectors.toCollection(ArrayList::new));
        if (hot) list.sort(Comparator.comparingInt(PostArea::heat).reversed());
        List<Object> out = new ArrayList<>();
        for (Post p : list) out.add(post(viewer, p));
        return out;
    }

    private static boolean matches(Post p, String kw) {
        return p.description.toLowerCase().contains(kw) || p.options.stream().anyMatch(o -> o.toLowerCase().contains(kw));
    }

    private static int heat(Post p) {
        return p.likes.size() + p.comments.size() + p.rates.size();
    }

    /** The authors with posts in a category ("0": any), most likes received first; the first STARS of them. */
    private List<String> stars(String category) {
        Map<String, Integer> likes = new LinkedHashMap<>();
        for (Post p : order) {
            if (p.removed || !accounts.exists(p.author)) continue;
            if (!category.equals("0") && !category.equals(p.category)) continue;
            likes.merge(p.author, p.likes.size(), Integer::sum);
        }
        return likes.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(STARS).map(Map.Entry::getKey).collect(Collectors.toList());
    }

    private Object starLists(Call c) {
        String category = c.str("category", "0");
        List<Object> lists = new ArrayList<>();
        for (String uid : stars(category)) {
            if (!shown(c.uid(), uid)) continue;
            Map<String, Object> u = new LinkedHashMap<>(accounts.user(c.uid(), uid));
            List<Object> medias = new ArrayList<>();
            for (Post p : order) {
                if (!p.removed && p.author.equals(uid)) medias.addAll(p.medias);
            }
            u.put("posts", medias.subList(0, Math.min(9, medias.size())));
            lists.add(u);
        }
        List<Object> categories = new ArrayList<>();
        categories.add(Map.of("key", "0", "text", "全部"));
        CATEGORIES.forEach((key, text) -> {
            if (!stars(key).isEmpty()) categories.add(Map.of("key", key, "text", text));
        });
        return Map.of("categories", categories, "lists", lists);
    }

    // ---- the shapes the app reads

    private Map<String, Object> post(String viewer, Post p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("post_id", p.id);
        m.put("post_type", Integer.parseInt(p.type));
        m.put("category", Integer.parseInt(p.category));
        m.put("author_id", p.author);
        m.put("author", author(viewer, p.author));
        m.put("is_self", p.author.equals(viewer));
        m.put("description", p.description);
        m.put("options", p.options);
        m.put("medias", p.medias);
        m.put("media_count", p.medias.size());
        List<Object> topics = new ArrayList<>();
        for (String t : p.topics) {
            String title = this.topics.title(t);
            if (title != null) topics.add(Map.of("topic_id", t, "title", title));
        }
        m.put("topics", topics);
        m.put("at_users", List.of());
        m.put("create_time", p.time);
        m.put("show_create_time", true);
        m.put("like_num", p.likes.size());
        m.put("in_like", viewer != null && p.likes.contains(viewer));
        List<Object> comments = comments(viewer, p);
        m.put("comment_num", comments.size());
        m.put("comments", comments.subList(0, Math.min(2, comments.size())));
        m.put("post_rate", postRate(p));
        float[] mine = viewer == null ? null : p.rates.get(viewer);
        List<Float> myScores = new ArrayList<>();
        for (int i = 0; i < p.options.size(); i++) myScores.add(mine == null ? 0f : mine[i]);
        m.put("user_rate", Map.of("has_rated", mine != null, "scores", myScores));
        m.put("trace_info", "");
        m.put("collection", null);
        m.put("media_collection_id", p.collection);
        m.put("media_collection", null);
        return m;
    }

    /** PK: the votes of each option; score: the average score of each option and of all. */
    private static Map<String, Object> postRate(Post p) {
        int n = p.rates.size();
        float[] sums = new float[p.options.size()];
        p.rates.values().forEach(s -> {
            for (int i = 0; i < sums.length; i++) sums[i] += s[i];
        });
        List<Float> scores = new ArrayList<>();
        double all = 0;
        for (float s : sums) {
            scores.add(p.type.equals("2") || n == 0 ? s : s / n);
            all += s;
        }
        double avg = p.type.equals("2") || n == 0 ? 0 : all / n / sums.length;
        return Map.of("scores", scores, "user_total", n, "score_avg", avg);
    }

    private Map<String, Object> author(String viewer, String uid) {
        Map<String, Object> u = accounts.user(viewer, uid);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("uid", uid);
        a.put("nickname", u.get("name"));
        a.put("avatar", u.get("avatar"));
        a.put("avatar_thumb", u.get("avatar_thumb"));
        a.put("gender", u.get("gender"));
        a.put("age", u.get("age"));
        a.put("relationship", u.getOrDefault("relationship", 0));
        a.put("status", 0);
        return a;
    }

    /** Whether the viewer sees what uid writes: uid is still a user and not blocked by the viewer. */
    private boolean shown(String viewer, String uid) {
        return accounts.exists(uid) && (viewer == null || !accounts.blocked(viewer, uid));
    }

    private Post visible(String viewer, String id) {
        Post p = posts.get(id);
        if (p == null || p.removed || !shown(viewer, p.author)) throw new ApiError(1100, "动态不存在");
        return p;
    }

    private Post own(Call c, String id) {
        String me = c.requireUid();
        Post p = visible(me, id);
        if (!p.author.equals(me)) throw new ApiError(1105, "只能删除自己的动态");
        return p;
    }
}
