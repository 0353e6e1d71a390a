package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Group chats: create, info, edit, mute, members (invite, kick, quit, join by asking or by
 * answering the join questions), announcement, dismiss, and the square of groups to join.
 * Member roles: 1 member, 2 owner, 3 admin. Joins, invites, kicks and quits are told to the group
 * as a system notice (custom message 40001) through ImArea, so that the group shows in its
 * members' session lists.
 */
public final class GroupArea implements Backend.Area {
    private static final Gson GSON = new Gson();

    private static final class Member {
        int role;
        /** The member's own "do not disturb" setting of the group. */
        int mute;
        /** Forbidden to speak by the owner or an admin. */
        boolean muted;
    }

    private static final class Group {
        String id, title, avatar = "", cover, background, description, creator;
        long createTime;
        /** The announcements, newest first; the first is the group's current one. */
        final List<Map<String, Object>> announcements = new ArrayList<>();
        int joinType;
        List<Map<String, String>> joinQas = new ArrayList<>();
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<String> applicants = new ArrayList<>();
    }

    private final Map<String, Group> groups = new LinkedHashMap<>();
    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        backend.on("/v1/group/create", c -> {
            String uid = c.requireUid();
            Group g = new Group();
            synchronized (this) {
                g.id = String.valueOf(backend.nextId());
                g.creator = uid;
                g.createTime = System.currentTimeMillis() / 1000;
                g.members.put(uid, member(2));
                for (String id : ids(c.str("remote_ids", ""))) {
                    if (backend.area(AccountArea.class).exists(id)) g.members.putIfAbsent(id, member(1));
                }
                List<String> names = new ArrayList<>();
                for (String id : g.members.keySet()) {
                    if (names.size() < 3) names.add(nickname(id));
                }
                g.title = String.join("、", names);
                groups.put(g.id, g);
            }
            notice(g.id, uid, nickname(uid) + "创建了群聊");
            return info(g, uid);
        });
        backend.on("/v1/group/info", c -> {
            String uid = c.requireUid();
            return info(group(c), uid);
        });
        backend.on("/v1/group/infos", c -> {
            String uid = c.requireUid();
            List<Object> list = new ArrayList<>();
            synchronized (this) {
                for (String id : ids(c.str("group_ids", ""))) {
                    Group g = groups.get(id);
                    if (g != null) list.add(json(g, uid));
                }
            }
            return Map.of("groups", list);
        });
        backend.on("/v1/group/square", c -> {
            String uid = c.requireUid();
            List<Object> list = new ArrayList<>();
            synchronized (this) {
                for (Group g : groups.values()) list.add(json(g, uid));
            }
            return c.page(list, 20);
        });
        backend.on("/v1/group/edit", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            synchronized (this) {
                requireRole(g, uid, 2, 3);
                if (c.str("title") != null) g.title = c.require("title");
                if (c.str("avatar") != null) g.avatar = c.str("avatar");
                if (c.str("cover") != null) g.cover = c.str("cover");
                if (c.str("background") != null) g.background = c.str("background");
                if (c.str("description") != null) g.description = c.str("description");
                // the join settings page (H5, join_setting) sets how others join
                if (c.str("join_type") != null) g.joinType = (int) c.num("join_type", 0);
                if (c.str("join_qas") != null) g.joinQas = GSON.fromJson(c.str("join_qas"), new TypeToken<List<Map<String, String>>>() {}.getType());
            }
            return info(g, uid);
        });
        backend.on("/v1/group/announcement/update", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            synchronized (this) {
                requireRole(g, uid, 2, 3);
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("announcement_id", backend.nextId());
                a.put("announcement", c.require("announcement"));
                a.put("create_time", System.currentTimeMillis() / 1000);
                a.put("creator", user(uid));
                g.announcements.add(0, a);
            }
            return info(g, uid);
        });
        backend.on("/v1/group/announcement/lists", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            synchronized (this) {
                requireMember(g, uid);
                return c.page(new ArrayList<>(g.announcements), 20);
            }
        });
        backend.on("/v1/group/announcement/delete", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            long id = c.num("announcement_id", -1);
            synchronized (this) {
                requireRole(g, uid, 2, 3);
                if (!g.announcements.removeIf(a -> ((Long) a.get("announcement_id")) == id)) throw new ApiError(404, "公告不存在");
            }
            return null;
        });
        backend.on("/v1/group/setting/mute", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            synchronized (this) {
                requireMember(g, uid).mute = c.num("muted", 0) == 1 ? 1 : 0;
            }
            return null;
        });
        backend.on("/v1/group/member/userIds", c -> {
            c.requireUid();
            return c.page(memberIds(group(c).id), 500);
        });
        // open to visitors too: a group's visitor page shows its owner and admins
        backend.on("/v1/group/member/lists", c -> {
            c.requireUid();
            Group g = group(c);
            String keyword = c.str("keyword", "");
            List<Object> all = new ArrayList<>();
            List<Object> admins = new ArrayList<>();
            synchronized (this) {
                for (Map.Entry<String, Member> e : g.members.entrySet()) {
                    Map<String, Object> m = memberJson(e.getKey(), e.getValue());
                    if (!keyword.isEmpty() && !String.valueOf(m.get("nickname")).contains(keyword)) continue;
                    all.add(m);
                    if (e.getValue().role != 1) admins.add(m);
                }
            }
            Map<String, Object> page = c.page(all, 200);
            page.put("admins", admins);
            page.put("last_score", 0);
            return page;
        });
        backend.on("/v1/group/member/admin", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            synchronized (this) {
                requireRole(g, uid, 2);
                Member m = requireMember(g, c.require("remote_id"));
                if (m.role == 2) throw new ApiError(403, "没有权限");
                m.role = c.num("admin", 0) == 1 ? 3 : 1;
            }
            return null;
        });
        backend.on("/v1/group/member/mute", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            synchronized (this) {
                int myRole = requireMember(g, uid).role;
                Member m = requireMember(g, c.require("remote_id"));
                if (myRole == 1 || m.role == 2 || myRole == 3 && m.role == 3) throw new ApiError(403, "没有权限");
                m.muted = c.num("mute", 0) == 1;
            }
            return null;
        });
        backend.on("/v1/group/member/join", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            synchronized (this) {
                if (g.joinType != 0) throw new ApiError(403, "该群需要验证才能加入");
                g.members.putIfAbsent(uid, member(1));
            }
            notice(g.id, uid, nickname(uid) + "加入了群聊");
            return info(g, uid);
        });
        backend.on("/v1/group/member/apply", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            synchronized (this) {
                if (g.members.containsKey(uid)) throw new ApiError(400, "你已在该群聊中");
                if (!g.applicants.contains(uid)) g.applicants.add(uid);
            }
            return null;
        });
        backend.on("/v1/group/member/answer", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            String[] answers = GSON.fromJson(c.require("answers"), String[].class);
            synchronized (this) {
                for (int i = 0; i < g.joinQas.size(); i++) {
                    String expected = g.joinQas.get(i).get("a");
                    if (i >= answers.length || !expected.equals(answers[i].trim())) throw new ApiError(403, "回答不正确");
                }
                g.members.putIfAbsent(uid, member(1));
            }
            notice(g.id, uid, nickname(uid) + "加入了群聊");
            return info(g, uid);
        });
        backend.on("/v1/group/member/invite", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            List<String> added = new ArrayList<>();
            synchronized (this) {
                requireMember(g, uid);
                for (String id : ids(c.require("remote_ids"))) {
                    if (backend.area(AccountArea.class).exists(id) && g.members.putIfAbsent(id, member(1)) == null) added.add(nickname(id));
                }
            }
            if (!added.isEmpty()) notice(g.id, uid, nickname(uid) + "邀请" + String.join("、", added) + "加入了群聊");
            return null;
        });
        backend.on("/v1/group/member/kick", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            List<String> removed = new ArrayList<>();
            synchronized (this) {
                requireRole(g, uid, 2, 3);
                for (String id : ids(c.require("remote_ids"))) {
                    Member m = g.members.get(id);
                    if (m != null && m.role == 1 && g.members.remove(id) != null) removed.add(nickname(id));
                }
            }
            if (!removed.isEmpty()) notice(g.id, uid, String.join("、", removed) + "被移出了群聊");
            return null;
        });
        backend.on("/v1/group/member/quit", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            synchronized (this) {
                if (requireMember(g, uid).role == 2) throw new ApiError(403, "群主不能退出群聊，可以解散该群");
                g.members.remove(uid);
            }
            notice(g.id, uid, nickname(uid) + "退出了群聊");
            return null;
        });
        backend.on("/v1/group/dismiss", c -> {
            String uid = c.requireUid();
            Group g = group(c);
            synchronized (this) {
                requireRole(g, uid, 2);
            }
            notice(g.id, uid, "群聊已被群主解散");
            synchronized (this) {
                groups.remove(g.id);
            }
            return null;
        });
    }

    /** Whether uid may speak in the group: a member not forbidden to. */
    public synchronized boolean maySpeak(String groupId, String uid) {
        Group g = groups.get(groupId);
        Member m = g == null ? null : g.members.get(uid);
        return m != null && !m.muted;
    }

    /** The member ids of a group, the owner first; none for a group that isn't there. */
    public synchronized List<String> memberIds(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.members.keySet());
    }

    private static Member member(int role) {
        Member m = new Member();
        m.role = role;
        return m;
    }

    private synchronized Group group(Call c) {
        Group g = groups.get(c.require("group_id"));
        if (g == null) throw new ApiError(404, "群聊不存在");
        return g;
    }

    private static Member requireMember(Group g, String uid) {
        Member m = g.members.get(uid);
        if (m == null) throw new ApiError(403, "你已不在该群聊中");
        return m;
    }

    private static void requireRole(Group g, String uid, int... roles) {
        int role = requireMember(g, uid).role;
        for (int r : roles) {
            if (r == role) return;
        }
        throw new ApiError(403, "没有权限");
    }

    private synchronized Map<String, Object> info(Group g, String uid) {
        return Map.of("group", json(g, uid));
    }

    /** A group in the shape of router.im.Group, as the user uid sees it. */
    private Map<String, Object> json(Group g, String uid) {
        Member me = g.members.get(uid);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("group_id", g.id);
        o.put("title", g.title);
        o.put("avatar_url", g.avatar);
        o.put("avatar_large", g.avatar);
        o.put("cover_url", g.cover);
        o.put("background_url", g.background);
        o.put("description", g.description);
        o.put("group_type", 0);
        o.put("member_num", g.members.size());
        o.put("muted", me != null && me.mute == 1);
        o.put("status", 0);
        o.put("role", me == null ? 0 : me.role);
        o.put("join_type", g.joinType);
        List<Map<String, String>> questions = new ArrayList<>();
        for (Map<String, String> qa : g.joinQas) questions.add(Map.of("q", qa.get("q")));
        o.put("join_qas", questions);
        o.put("create_time", g.createTime);
        o.put("creator", user(g.creator));
        o.put("announcement", g.announcements.isEmpty() ? null : g.announcements.get(0));
        return o;
    }

    private Map<String, Object> memberJson(String uid, Member m) {
        Map<String, Object> o = user(uid);
        o.put("role", m.role);
        o.put("mute", m.muted ? 1 : 0);
        return o;
    }

    /** A user's public profile in the shape of router.content.Author and router.im.GroupMember. */
    private Map<String, Object> user(String uid) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("uid", uid);
        AccountArea accounts = backend.area(AccountArea.class);
        if (accounts.exists(uid)) {
            Map<String, Object> u = accounts.user(null, uid);
            o.put("nickname", u.get("name"));
            o.put("avatar", u.get("avatar"));
            o.put("avatar_thumb", u.get("avatar_thumb"));
            o.put("gender", u.get("gender"));
            o.put("age", u.get("age"));
        }
        return o;
    }

    private String nickname(String uid) {
        Object name = user(uid).get("nickname");
        return name == null ? uid : name.toString();
    }

    /** A system notice to the whole group (custom message 40001, payload {"text":...}). */
    private void notice(String groupId, String actor, String text) {
        byte[] payload = GSON.toJson(Map.of("text", text)).getBytes(StandardCharsets.UTF_8);
        JsonObject body = new JsonObject();
        body.addProperty("arg1", 40001);
        body.addProperty("arg2", 0);
        body.addProperty("size", payload.length);
        body.addProperty("data", Base64.getEncoder().encodeToString(payload));
        JsonObject m = new JsonObject();
        m.addProperty("id", UUID.randomUUID().toString());
        m.addProperty("chatType", 2);
        m.addProperty("chatWith", groupId);
        m.addProperty("from", actor);
        m.addProperty("to", groupId);
        m.addProperty("time", System.currentTimeMillis());
        m.addProperty("messageType", 1);
        m.addProperty("status", 4);
        m.add("body", body);
        backend.area(ImArea.class).sendToGroup(groupId, m, null);
    }

    private static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        for (String s : joined.split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }
}
