package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Comments on content and the replies under them (/v1/content/comment/..., /v1/content/reply/...:
 * lists, publish, like, remove) in the shapes of the app's Comment and Reply models, newest first,
 * and the most liked comments of all content (/v1/recommend/comments/lists). A reply answers a
 * comment (target_type 1) or another reply (target_type 2). The comment's and content's authors
 * may remove a comment; a reply's author and the comment's author may remove a reply. Each comment
 * and reply is news to the users it concerns (NewsArea.commented).
 */
public final class CommentArea implements Backend.Area {
    private static final class Note {
        final String id, authorId, text, atUsers, commentId, contentId;
        final long created = System.currentTimeMillis();
        final Set<String> likes = ConcurrentHashMap.newKeySet();
        /** For a reply: the user it answers. */
        String replyTo;

        Note(String id, String authorId, String text, String atUsers, String commentId, String contentId) {
            this.id = id;
            this.authorId = authorId;
            this.text = text;
            this.atUsers = atUsers;
            this.commentId = commentId;
            this.contentId = contentId;
        }
    }

    private final Map<String, Note> comments = new ConcurrentHashMap<>();
    private final Map<String, Note> replies = new ConcurrentHashMap<>();
    private Backend backend;
    private AccountArea accounts;
    private ContentArea contents;

    @Override
    public void register(Backend b) {
        backend = b;
        accounts = b.area(AccountArea.class);
        contents = b.area(ContentArea.class);
        b.on("/v1/content/comment/lists", c -> {
            String contentId = contents.find(c.require("content_id")).id;
            List<Object> list = new ArrayList<>();
            for (Note n : newest(comments, n -> n.contentId.equals(contentId))) list.add(comment(c.uid(), n));
            Map<String, Object> page = c.page(list, 20);
            // the app counts replies among the comments, as the content's comment_num does
            page.put("total", count(contentId));
            return page;
        });
        b.on("/v1/content/comment/publish", c -> {
            String uid = c.requireUid();
            String contentId = contents.find(c.require("content_id")).id;
            Note n = new Note(id(), uid, c.require("content"), atUsers(c), null, contentId);
            comments.put(n.id, n);
            news(n, null);
            return comment(uid, n);
        });
        b.on("/v1/content/reply/publish", c -> {
            String uid = c.requireUid();
            Note target;
            switch (c.require("target_type")) {
                case "1": target = find(comments, c.require("target_id")); break;
                case "2": target = find(replies, c.require("target_id")); break;
                default: throw new ApiError(400, "bad target_type");
            }
            String commentId = target.commentId != null ? target.commentId : target.id;
            Note n = new Note(id(), uid, c.require("content"), atUsers(c), commentId, find(comments, commentId).contentId);
            n.replyTo = target.authorId;
            replies.put(n.id, n);
            news(n, target);
            return reply(uid, n);
        });
        b.on("/v1/content/reply/lists", c -> {
            String commentId = find(comments, c.require("comment_id")).id;
            List<Object> list = new ArrayList<>();
            for (Note n : newest(replies, n -> n.commentId.equals(commentId))) list.add(reply(c.uid(), n));
            return c.page(list, 10);
        });
        b.on("/v1/content/comment/like", c -> like(c, find(comments, c.require("comment_id"))));
        b.on("/v1/content/reply/like", c -> like(c, find(replies, c.require("reply_id"))));
        b.on("/v1/content/comment/remove", c -> {
            Note n = find(comments, c.require("comment_id"));
            String uid = c.requireUid();
            if (!uid.equals(n.authorId) && !uid.equals(contents.find(n.contentId).authorId)) throw new ApiError(403, "不能删除他人的评论");
            comments.remove(n.id);
            replies.values().removeIf(r -> r.commentId.equals(n.id));
            return null;
        });
        b.on("/v1/content/reply/remove", c -> {
            Note n = find(replies, c.require("reply_id"));
            String uid = c.requireUid();
            if (!uid.equals(n.authorId) && !uid.equals(find(comments, n.commentId).authorId)) throw new ApiError(403, "不能删除他人的回复");
            replies.remove(n.id);
            return null;
        });
        b.on("/v1/recommend/comments/lists", c -> {
            List<Note> liked = newest(comments, n -> true);
            liked.sort(Comparator.comparingInt((Note n) -> n.likes.size()).reversed());
            List<Object> list = new ArrayList<>();
            for (Note n : liked) list.add(hot(c.uid(), n));
            return c.page(list, 10);
        });
    }

    /** The comments and replies on a content. */
    public int count(String contentId) {
        int n = 0;
        for (Note note : comments.values()) if (note.contentId.equals(contentId)) n++;
        for (Note note : replies.values()) if (note.contentId.equals(contentId)) n++;
        return n;
    }

    /** The message centre tells those a comment or a reply (to target) concerns of it (NewsArea). */
    private void news(Note n, Note target) {
        Map<String, Object> content = contents.lists(null, n.contentId), item = new LinkedHashMap<>();
        item.put("id", n.contentId);
        item.put("type", Integer.valueOf(ContentArea.VIDEO).equals(content.get("content_type")) ? "video" : "image");
        for (String k : List.of("description", "cover_url", "image_url", "video_url")) item.put(k, content.get(k));
        Map<String, Object> note = brief(n);
        if (target != null) note.put("target", brief(target));
        backend.area(NewsArea.class).commented(n.authorId, 1, String.valueOf(content.get("author_id")), item, note, target == null ? null : target.authorId);
    }

    private static Map<String, Object> brief(Note n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", n.id);
        m.put("type", n.commentId == null ? 1 : 2);
        m.put("content", n.text);
        m.put("at_users", n.atUsers);
        m.put("create_time", n.created / 1000);
        return m;
    }

    private Object like(Call c, Note n) {
        String uid = c.requireUid();
        if (!n.likes.remove(uid)) n.likes.add(uid);
        return Map.of("in_like", n.likes.contains(uid), "like_num", n.likes.size());
    }

    private Map<String, Object> comment(String viewer, Note n) {
        Map<String, Object> m = note(viewer, n);
        m.put("content_id", n.contentId);
        List<Note> under = newest(replies, r -> r.commentId.equals(n.id));
        m.put("reply_num", under.size());
        m.put("replies", under.isEmpty() ? List.of() : List.of(reply(viewer, under.get(0))));
        return m;
    }

    private Map<String, Object> reply(String viewer, Note n) {
        Map<String, Object> m = note(viewer, n);
        m.put("comment_id", n.commentId);
        m.put("content_id", n.contentId);
        m.put("reply_to_user_id", n.replyTo);
        m.put("reply_to_username", accounts.exists(n.replyTo) ? accounts.user(viewer, n.replyTo).get("name") : "");
        return m;
    }

    private Map<String, Object> note(String viewer, Note n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", n.id);
        m.put("author_id", n.authorId);
        m.put("author", contents.author(viewer, n.authorId));
        m.put("content", n.text);
        m.put("at_users", JsonParser.parseString(n.atUsers));
        m.put("create_time", n.created);
        m.put("in_like", viewer != null && n.likes.contains(viewer));
        m.put("like_num", n.likes.size());
        m.put("is_self", n.authorId.equals(viewer));
        m.put("is_author", n.authorId.equals(contents.find(n.contentId).authorId));
        return m;
    }

    private Map<String, Object> hot(String viewer, Note n) {
        Map<String, Object> content = contents.lists(viewer, n.contentId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", n.id);
        m.put("author_info", contents.author(viewer, n.authorId));
        m.put("text", n.text);
        m.put("in_like", viewer != null && n.likes.contains(viewer));
        m.put("like_num", n.likes.size());
        m.put("obj_id", n.contentId);
        m.put("obj_type", content.get("content_type"));
        m.put("obj_cover_url", content.get("cover_url"));
        m.put("src", 1);
        return m;
    }

    /** The notes that pass the filter and whose content and author are still there, newest first. */
    private List<Note> newest(Map<String, Note> notes, java.util.function.Predicate<Note> filter) {
        List<Note> list = new ArrayList<>();
        for (Note n : notes.values()) {
            if (filter.test(n) && accounts.exists(n.authorId) && live(n.contentId)) list.add(n);
        }
        list.sort(Comparator.comparingLong((Note n) -> Long.parseLong(n.id)).reversed());
        return list;
    }

    private boolean live(String contentId) {
        try {
            contents.find(contentId);
            return true;
        } catch (ApiError e) {
            return false;
        }
    }

    private Note find(Map<String, Note> notes, String id) {
        Note n = notes.get(id);
        if (n == null || !live(n.contentId)) throw new ApiError(404, "评论不存在");
        return n;
    }

    /** The @ list as sent: a JSON array of {uid, start, end}; anything else counts as none. */
    private static String atUsers(Call c) {
        try {
            JsonArray a = JsonParser.parseString(c.str("at_users", "[]")).getAsJsonArray();
            return a.toString();
        } catch (RuntimeException e) {
            return "[]";
        }
    }

    private String id() {
        return String.valueOf(backend.nextId());
    }
}
