package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Profiles: who follows whom (/v1/user/relation/follow, unFollow, follows, fans), with each
 * profile's fans_num, follows_num and the viewer's relationship to it (0 none, 1 following,
 * 2 followed by, 3 mutual), and each user's download watermark settings (/v1/app/userConfig,
 * /v1/user/setting/watermark). Users come from AccountArea. A new follower is news to the followed
 * user (NewsArea, "follow").
 */
public final class ProfileArea implements Backend.Area {
    /** Watermarks are on until a user turns them off. */
    private static final class Marks {
        boolean video = true, image = true;
    }

    /** uid -> the uids it follows, in the order followed (a list shows the latest first). */
    private final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    private final Map<String, Marks> marks = new ConcurrentHashMap<>();
    private AccountArea accounts;

    @Override
    public void register(Backend b) {
        accounts = b.area(AccountArea.class);
        accounts.field("fans_num", (viewer, uid) -> fans(uid).size());
        accounts.field("follows_num", (viewer, uid) -> following(uid).size());
        accounts.field("relationship", (viewer, uid) -> viewer == null ? 0 : relationship(viewer, uid));
        b.on("/v1/user/relation/follow", c -> {
            String me = c.requireUid(), other = user(c);
            if (other.equals(me)) throw new ApiError(1012, "不能关注自己");
            if (accounts.blocked(other, me)) throw new ApiError(1013, "对方已将你拉黑，无法关注");
            if (follows.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(other)) {
                // the followed user's message centre tells of the new follower, as they see them
                Map<String, Object> fan = accounts.user(other, me);
                fan.put("nickname", fan.get("name"));
                b.area(NewsArea.class).post(other, "follow", Map.of("title", "关注了你", "target_type", 1, "user", fan));
            }
            return Map.of("relationship", relationship(me, other));
        });
        b.on("/v1/user/relation/unFollow", c -> {
            String me = c.requireUid(), other = user(c);
            if (!following(me).contains(other)) throw new ApiError(1014, "还没有关注该用户");
            follows.get(me).remove(other);
            return Map.of("relationship", relationship(me, other));
        });
        b.on("/v1/user/relation/follows", c -> c.page(profiles(c.uid(), following(user(c))), 20));
        b.on("/v1/user/relation/fans", c -> c.page(profiles(c.uid(), fans(user(c))), 20));
        b.on("/v1/app/userConfig", c -> marks(c.requireUid()));
        b.on("/v1/user/setting/watermark", c -> {
            Marks m = marks.computeIfAbsent(c.requireUid(), k -> new Marks());
            String mark = c.require("mark"), type = c.require("type");
            if (!mark.equals("0") && !mark.equals("1")) throw new ApiError(400, "bad mark");
            if (type.equals("video")) m.video = mark.equals("1");
            else if (type.equals("image")) m.image = mark.equals("1");
            else throw new ApiError(400, "bad type");
            return marks(c.requireUid());
        });
    }

    /** The uids that uid follows, latest first, deregistered ones left out. */
    public List<String> following(String uid) {
        List<String> list = new ArrayList<>();
        for (String other : follows.getOrDefault(uid, Set.of())) {
            if (accounts.exists(other)) list.add(0, other);
        }
        return list;
    }

    public List<String> fans(String uid) {
        List<String> list = new ArrayList<>();
        follows.forEach((fan, theirs) -> {
            if (theirs.contains(uid) && accounts.exists(fan)) list.add(fan);
        });
        return list;
    }

    private int relationship(String viewer, String uid) {
        boolean out = follows.getOrDefault(viewer, Set.of()).contains(uid);
        boolean in = follows.getOrDefault(uid, Set.of()).contains(viewer);
        return out && in ? 3 : out ? 1 : in ? 2 : 0;
    }

    /** The user named by remote_id, who must exist. */
    private String user(Call c) {
        String uid = c.require("remote_id");
        if (!accounts.exists(uid)) throw new ApiError(1004, "用户不存在");
        return uid;
    }

    private List<Object> profiles(String viewer, List<String> uids) {
        List<Object> list = new ArrayList<>();
        for (String uid : uids) {
            if (viewer == null || !accounts.blocked(viewer, uid)) list.add(accounts.user(viewer, uid));
        }
        return list;
    }

    private Map<String, Object> marks(String uid) {
        Marks m = marks.computeIfAbsent(uid, k -> new Marks());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("watermark", m.video);
        r.put("image_watermark", m.image);
        r.put("im_proxy", 0);
        return r;
    }
}
