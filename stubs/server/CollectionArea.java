package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Favorites (collections, /v1/collection/): a user's folders of content, private or public, with
 * their order and pins; the content in each (a user's own publications and copies of what they
 * collected), its order, pins, moves and removal (also /v1/content/remove); likes, follows,
 * collaborators who accept an owner's invitation; a user's favorites and collected content as
 * their pages show them; the favorites whose title or description holds a search's keyword.
 * Answers take the shape of the app's Favorite and Lists models. Users come from AccountArea,
 * content from ContentArea (whose collection hooks this area fills in).
 */
public final class CollectionArea implements Backend.Area {
    static final int MAX_COLLABORATORS = 10;

    private static final class Folder {
        final String id, ownerId;
        final long created = System.nanoTime();
        String title, description = "", coverImg = "", background = "";
        boolean isPrivate, collaboratorsCouldInvite, userDefault;
        /** When the owner pinned it (0: not pinned). */
        long topTime;
        final Set<String> collaborators = new LinkedHashSet<>();
        final Set<String> likes = ConcurrentHashMap.newKeySet();
        final Set<String> followers = new LinkedHashSet<>();
        /** The order the content was sorted into (content added since comes first, newest first). */
        final List<String> order = new ArrayList<>();
        /** Pinned content, the latest pinned first. */
        final List<String> tops = new ArrayList<>();

        Folder(String id, String ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }

        boolean writable(String uid) {
            return ownerId.equals(uid) || collaborators.contains(uid);
        }
    }

    private final Map<String, Folder> folders = new ConcurrentHashMap<>();
    private Backend backend;
    private AccountArea accounts;
    private ContentArea contents;

    @Override
    public void register(Backend b) {
        backend = b;
        accounts = b.area(AccountArea.class);
        contents = b.area(ContentArea.class);
        contents.collectionTitle = id -> {
            Folder f = id == null ? null : folders.get(id);
            return f == null ? null : f.title;
        };
        contents.collected = (viewer, id) -> mine(viewer, id) != null;
        contents.relatedCollections = (viewer, id) -> {
            String root = root(contents.find(id));
            List<Object> list = new ArrayList<>();
            for (Folder f : sorted(f -> visible(viewer, f) && !items(null, f, o -> root.equals(root(o))).isEmpty())) {
                list.add(favorite(viewer, f, null));
            }
            return list;
        };
        b.area(SearchArea.class).collections = (viewer, kw) -> {
            List<Object> list = new ArrayList<>();
            for (Folder f : sorted(f -> visible(viewer, f) && (f.title + " " + f.description).contains(kw))) {
                list.add(favorite(viewer, f, null));
            }
            return list;
        };

        b.on("/v1/collection/add", c -> {
            Folder f = new Folder(String.valueOf(backend.nextId()), c.requireUid());
            f.title = title(c.require("title"));
            f.description = c.str("desc", "");
            f.coverImg = media(c.str("cover_img", ""));
            f.isPrivate = c.str("private", "0").equals("1");
            folders.put(f.id, f);
            return Map.of("collection", favorite(f.ownerId, f, null));
        });
        b.on("/v1/collection/edit", c -> {
            Folder f = owned(c);
            Map<String, String> p = c.params;
            if (p.containsKey("title")) f.title = title(p.get("title"));
            if (p.containsKey("description")) f.description = p.get("description");
            if (p.containsKey("cover_img")) f.coverImg = media(p.get("cover_img"));
            if (p.containsKey("background")) f.background = media(p.get("background"));
            if (p.containsKey("private")) f.isPrivate = flag(p.get("private"));
            if (p.containsKey("collaborators_could_invite")) f.collaboratorsCouldInvite = flag(p.get("collaborators_could_invite"));
            if (p.containsKey("user_default")) f.userDefault = flag(p.get("user_default"));
            return Map.of("collection", favorite(f.ownerId, f, null));
        });
        b.on("/v1/collection/remove", c -> {
            Folder f = owned(c);
            for (ContentArea.Content o : items(null, f, o -> true)) contents.remove(o.id);
            folders.remove(f.id);
            return null;
        });
        b.on("/v1/collection/info", c -> Map.of("collection", favorite(c.uid(), seen(c), null)));
        b.on("/v1/collection/like", c -> {
            Folder f = seen(c);
            String uid = c.requireUid();
            if (!f.likes.remove(uid)) f.likes.add(uid);
            return Map.of("in_like", f.likes.contains(uid), "like_num", f.likes.size());
        });
        b.on("/v1/collection/relation/follow", c -> {
            Folder f = seen(c);
            String uid = c.requireUid();
            if (f.ownerId.equals(uid)) throw new ApiError(1021, "不能关注自己的收藏夹");
            synchronized (f.followers) {
                f.followers.add(uid);
            }
            return Map.of("followed", true);
        });
        b.on("/v1/collection/relation/unfollow", c -> {
            Folder f = seen(c);
            synchronized (f.followers) {
                if (!f.followers.remove(c.requireUid())) throw new ApiError(1022, "还没有关注该收藏夹");
            }
            return Map.of("followed", false);
        });
        b.on("/v1/collection/relation/follows_list", c -> {
            String uid = c.str("user_id", c.str("remote_id", c.requireUid()));
            List<Object> list = new ArrayList<>();
            for (Folder f : sorted(f -> visible(c.uid(), f) && f.followers.contains(uid))) list.add(favorite(c.uid(), f, null));
            return c.page(list, 20);
        });
        b.on("/v1/collection/user/list", c -> {
            String viewer = c.uid(), uid = c.str("user_id", viewer);
            if (uid == null) throw new ApiError(403, "请先登录");
            String contentId = c.str("content_id", "");
            List<Object> list = new ArrayList<>();
            for (Folder f : sorted(f -> (f.ownerId.equals(uid) || f.collaborators.contains(uid)) && visible(viewer, f))) {
                list.add(favorite(viewer, f, contentId.isEmpty() ? null : contentId));
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("lists", list);
            if (c.str("needs_recommend", "0").equals("1")) {
                page.put("recommend", Map.of("title", "你可能喜欢的收藏夹", "collections", recommended(viewer, uid)));
            }
            page.put("has_next", false);
            page.put("next_offset", list.size());
            return page;
        });
        b.on("/v1/collection/user/top", c -> {
            String uid = c.requireUid();
            for (String id : ids(c.str("top_collection_ids", "[]"))) folder(uid, id).topTime = System.nanoTime();
            for (String id : ids(c.str("no_top_collection_ids", "[]"))) folder(uid, id).topTime = 0;
            return null;
        });
        b.on("/v1/collection/content/add", c -> {
            String uid = c.requireUid();
            Folder f = writable(c, c.require("collection_id"));
            ContentArea.Content o = contents.find(c.require("content_id"));
            if (mine(uid, o.id) != null) throw new ApiError(1023, "已经收藏过了");
            contents.copy(uid, o.id, f.id);
            return Map.of("collection", favorite(uid, f, null));
        });
        b.on("/v1/collection/content/move", c -> {
            String uid = c.requireUid();
            Folder to = writable(c, c.require("collection_id"));
            List<ContentArea.Content> moving = new ArrayList<>();
            for (String id : ids(c.require("content_ids"))) {
                ContentArea.Content o = mine(uid, id);
                if (o == null) throw new ApiError(1024, "内容不在你的收藏夹里");
                moving.add(o);
            }
            for (ContentArea.Content o : moving) o.collectionId = to.id;
            return null;
        });
        b.on("/v1/collection/content/remove", c -> {
            Folder f = writable(c, c.require("collection_id"));
            List<String> ids = ids(c.require("content_ids"));
            for (String id : ids) {
                if (!f.id.equals(contents.find(id).collectionId)) throw new ApiError(1025, "内容不在这个收藏夹里");
            }
            for (String id : ids) contents.remove(id);
            return null;
        });
        b.on("/v1/content/remove", c -> {
            String uid = c.requireUid();
            ContentArea.Content o = mine(uid, c.require("content_id"));
            if (o == null) throw new ApiError(1024, "内容不在你的收藏夹里");
            contents.remove(o.id);
            return null;
        });
        b.on("/v1/collection/content/top", c -> {
            String uid = c.requireUid();
            boolean top = c.require("is_top").equals("1");
            for (String id : ids(c.require("content_ids"))) {
                Folder f = writable(c, contents.find(id).collectionId);
                synchronized (f.tops) {
                    f.tops.remove(id);
                    if (top) f.tops.add(0, id);
                }
            }
            return null;
        });
        b.on("/v1/collection/content/sort", c -> {
            ContentArea.Content o = contents.find(c.require("content_id"));
            Folder f = writable(c, o.collectionId);
            synchronized (f.order) {
                List<String> order = new ArrayList<>();
                for (ContentArea.Content i : items(null, f, i -> true)) order.add(i.id);
                order.remove(o.id);
                // the app sends "0" where the content has no neighbour on that side
                String prev = none(c.str("prev", "")), next = none(c.str("next", ""));
                int at = !prev.isEmpty() ? order.indexOf(prev) + 1 : !next.isEmpty() ? order.indexOf(next) : 0;
                if (at < 0 || (!prev.isEmpty() && at == 0)) throw new ApiError(1025, "内容不在这个收藏夹里");
                order.add(at, o.id);
                f.order.clear();
                f.order.addAll(order);
            }
            return null;
        });
        b.on("/v1/collection/content/list", c -> {
            Folder f = seen(c);
            String type = c.str("content_type", "0");
            String upload = c.str("is_upload", "0");
            List<Object> list = new ArrayList<>();
            for (ContentArea.Content o : items(c.uid(), f, o -> ofType(o, type) && (!upload.equals("1") || o.rootId == null))) {
                list.add(lists(c.uid(), f, o));
            }
            return c.page(list, (int) c.num("num", 10));
        });
        b.on("/v1/collection/content/similar", c -> {
            Folder f = seen(c);
            Set<String> topics = new LinkedHashSet<>();
            Set<String> roots = new LinkedHashSet<>();
            for (ContentArea.Content o : items(c.uid(), f, o -> true)) {
                topics.addAll(o.topicIds);
                roots.add(root(o));
            }
            String type = c.str("type", "0");
            List<Object> list = new ArrayList<>();
            for (ContentArea.Content o : contents.feed(c.uid(), o -> o.rootId == null && !roots.contains(o.id) && ofType(o, type)
                    && inPublic(o) && o.topicIds.stream().anyMatch(topics::contains))) {
                list.add(contents.lists(c.uid(), o.id));
            }
            return c.page(list, 20);
        });
        b.on("/v1/collection/user/home_page", c -> {
            String uid = user(c.require("user_id"));
            List<Object> favorites = new ArrayList<>(), videos = new ArrayList<>(), images = new ArrayList<>();
            for (Folder f : sorted(f -> f.ownerId.equals(uid) && visible(c.uid(), f))) favorites.add(favorite(c.uid(), f, null));
            for (ContentArea.Content o : collected(c.uid(), uid, "0", false)) {
                (o.type == ContentArea.VIDEO ? videos : images).add(contents.lists(c.uid(), o.id));
            }
            return Map.of("collections", favorites, "videos", videos, "images", images);
        });
        b.on("/v1/collection/user/collected_list", c -> {
            String uid = user(c.str("user_id", c.requireUid()));
            List<Object> list = new ArrayList<>();
            for (ContentArea.Content o : collected(c.uid(), uid, c.str("content_type", "0"), c.str("only_upload", "0").equals("1"))) {
                list.add(contents.lists(c.uid(), o.id));
            }
            return c.page(list, 10);
        });
        b.on("/v1/collection/admin/reply_invite", c -> {
            String uid = c.requireUid();
            Folder f = folder(c.require("collection_id"));
            String inviter = c.require("inviter_id");
            // an invitation holds while its sender may invite: the owner, or a collaborator when the owner allows it
            if (!f.ownerId.equals(inviter) && !(f.collaboratorsCouldInvite && f.collaborators.contains(inviter))) {
                throw new ApiError(1026, "邀请已失效");
            }
            if (f.writable(uid)) throw new ApiError(1027, "你已经是协作者了");
            if (c.require("attitude").equals("1")) {
                synchronized (f.collaborators) {
                    if (f.collaborators.size() >= MAX_COLLABORATORS) throw new ApiError(1028, "协作者人数已满");
                    f.collaborators.add(uid);
                }
            }
            return null;
        });
        b.on("/v1/collection/admin/lists", c -> {
            Folder f = seen(c);
            List<Object> list = new ArrayList<>();
            list.add(creator(c.uid(), f, f.ownerId));
            for (String uid : f.collaborators) if (accounts.exists(uid)) list.add(creator(c.uid(), f, uid));
            Map<String, Object> page = c.page(list, 50);
            page.put("last_score", 0);
            return page;
        });
        b.on("/v1/collection/admin/remove", c -> {
            Folder f = owned(c);
            if (!f.collaborators.remove(c.require("remote_id"))) throw new ApiError(1029, "该用户不是协作者");
            return null;
        });
        b.on("/v1/collection/admin/exit", c -> {
            Folder f = folder(c.require("collection_id"));
            if (!f.collaborators.remove(c.requireUid())) throw new ApiError(1029, "你不是该收藏夹的协作者");
            return null;
        });
    }

    private static String none(String neighbour) {
        return neighbour.equals("0") ? "" : neighbour;
    }

    /** Public favorites of others than uid that viewer may like (a user page's and the Discover tab's), in the shape of the app's Favorite model. */
    public List<Object> recommended(String viewer, String uid) {
        List<Object> list = new ArrayList<>();
        for (Folder f : popular(viewer, uid)) list.add(favorite(viewer, f, null));
        return list;
    }

    // ---- favorites

    /** A favorite in the shape of the app's Favorite model, as viewer sees it; with contentId, whether it holds that content. */
    private Map<String, Object> favorite(String viewer, Folder f, String contentId) {
        List<ContentArea.Content> items = items(viewer, f, o -> true);
        List<String> covers = new ArrayList<>();
        int videos = 0;
        for (ContentArea.Content o : items) {
            if (o.type == ContentArea.VIDEO) videos++;
            if (covers.size() < 3) covers.add(String.valueOf(contents.lists(viewer, o.id).get("cover_url")));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", f.id);
        m.put("title", f.title);
        m.put("description", f.description);
        m.put("cover_img", !f.coverImg.isEmpty() ? f.coverImg : covers.isEmpty() ? "" : covers.get(0));
        m.put("background", f.background);
        m.put("creator", creator(viewer, f, f.ownerId));
        List<Object> collaborators = new ArrayList<>();
        for (String uid : f.collaborators) if (accounts.exists(uid)) collaborators.add(creator(viewer, f, uid));
        m.put("collaborators", collaborators);
        m.put("collaborators_could_invite", f.collaboratorsCouldInvite);
        m.put("is_multiple_collaborators", !f.collaborators.isEmpty());
        m.put("is_collaborators", viewer != null && f.collaborators.contains(viewer));
        m.put("max_collaborators_nums", MAX_COLLABORATORS);
        m.put("content_count", items.size());
        m.put("video_count", videos);
        m.put("image_count", items.size() - videos);
        m.put("last_content_covers", covers);
        m.put("is_private", f.isPrivate);
        m.put("is_top", f.topTime > 0);
        m.put("is_last_push", f.id.equals(lastPushed(f.ownerId)));
        m.put("is_content_exist", contentId != null && holds(viewer, f, contentId));
        synchronized (f.followers) {
            m.put("fans_count", f.followers.size());
            m.put("followed", viewer != null && f.followers.contains(viewer));
        }
        m.put("like_num", f.likes.size());
        m.put("in_like", viewer != null && f.likes.contains(viewer));
        m.put("isRecommend", false);
        return m;
    }

    private Map<String, Object> creator(String viewer, Folder f, String uid) {
        Map<String, Object> m = contents.author(viewer, uid);
        m.put("status", 0);
        m.put("is_owner", uid.equals(f.ownerId));
        m.put("is_self", uid.equals(viewer));
        m.put("show_delete", viewer != null && f.ownerId.equals(viewer) && !uid.equals(viewer));
        return m;
    }

    /** The favorites that pass the filter: pinned first (the latest pinned first), then the newest. */
    private List<Folder> sorted(Predicate<Folder> filter) {
        List<Folder> list = new ArrayList<>();
        for (Folder f : folders.values()) if (accounts.exists(f.ownerId) && filter.test(f)) list.add(f);
        list.sort(Comparator.comparingLong((Folder f) -> f.topTime).thenComparingLong(f -> f.created).reversed());
        return list;
    }

    /** Others' public favorites with content that viewer does not follow, the most followed and liked first. */
    private List<Folder> popular(String viewer, String uid) {
        List<Folder> list = sorted(f -> !f.ownerId.equals(uid) && !f.isPrivate && !f.followers.contains(viewer)
                && !items(viewer, f, o -> true).isEmpty());
        list.sort(Comparator.comparingInt((Folder f) -> f.followers.size() + f.likes.size()).reversed());
        return list.subList(0, Math.min(10, list.size()));
    }

    private boolean visible(String viewer, Folder f) {
        return !f.isPrivate || (viewer != null && f.writable(viewer));
    }

    /** The favorite the user last put content into, or null. */
    private String lastPushed(String uid) {
        long newest = -1;
        String id = null;
        for (ContentArea.Content o : contents.feed(null, o -> o.authorId.equals(uid) && folders.containsKey(o.collectionId))) {
            if (Long.parseLong(o.id) > newest) {
                newest = Long.parseLong(o.id);
                id = o.collectionId;
            }
        }
        return id;
    }

    private Folder folder(String id) {
        Folder f = id == null ? null : folders.get(id);
        if (f == null || !accounts.exists(f.ownerId)) throw new ApiError(1020, "收藏夹不存在");
        return f;
    }

    private Folder folder(String owner, String id) {
        Folder f = folder(id);
        if (!f.ownerId.equals(owner)) throw new ApiError(403, "只能整理自己的收藏夹");
        return f;
    }

    /** The favorite of the call's collection_id, which the caller may see. */
    private Folder seen(Call c) {
        Folder f = folder(c.require("collection_id"));
        if (!visible(c.uid(), f)) throw new ApiError(1020, "收藏夹不存在");
        return f;
    }

    private Folder owned(Call c) {
        return folder(c.requireUid(), c.require("collection_id"));
    }

    private Folder writable(Call c, String id) {
        Folder f = folder(id);
        if (!f.writable(c.requireUid())) throw new ApiError(403, "只能整理自己的收藏夹");
        return f;
    }

    // ---- content

    /** A favorite's content that viewer may see and that passes the filter: pinned first, then in its sorted order. */
    private List<ContentArea.Content> items(String viewer, Folder f, Predicate<ContentArea.Content> filter) {
        List<ContentArea.Content> list = contents.feed(viewer, o -> f.id.equals(o.collectionId) && filter.test(o));
        List<String> order, tops;
        synchronized (f.order) {
            order = new ArrayList<>(f.order);
        }
        synchronized (f.tops) {
            tops = new ArrayList<>(f.tops);
        }
        list.sort(Comparator.comparingInt((ContentArea.Content o) -> rank(tops, o.id)).thenComparingInt(o -> rank(order, o.id)));
        return list;
    }

    /** Position in a list, with what is not in it first. */
    private static int rank(List<String> list, String id) {
        int i = list.indexOf(id);
        return i < 0 ? -1 : i;
    }

    private Map<String, Object> lists(String viewer, Folder f, ContentArea.Content o) {
        Map<String, Object> m = contents.lists(viewer, o.id);
        synchronized (f.tops) {
            m.put("is_top", f.tops.contains(o.id));
        }
        return m;
    }

    /** The content in uid's favorites, newest first, of a type ("0" any), only their own uploads when asked. */
    private List<ContentArea.Content> collected(String viewer, String uid, String type, boolean uploads) {
        return contents.feed(viewer, o -> {
            Folder f = folders.get(o.collectionId);
            return f != null && f.ownerId.equals(uid) && visible(viewer, f) && ofType(o, type) && (!uploads || o.rootId == null);
        });
    }

    /** The content of uid (its own, or its copy of it) standing for a content id, or null. */
    private ContentArea.Content mine(String uid, String id) {
        if (uid == null) return null;
        ContentArea.Content o = contents.find(id);
        if (o.authorId.equals(uid) && folders.containsKey(o.collectionId)) return o;
        String root = root(o);
        List<ContentArea.Content> copies = contents.feed(null, i -> i.authorId.equals(uid) && root.equals(root(i)) && folders.containsKey(i.collectionId));
        return copies.isEmpty() ? null : copies.get(0);
    }

    private boolean holds(String viewer, Folder f, String contentId) {
        ContentArea.Content o = mine(viewer, contentId);
        return o != null && f.id.equals(o.collectionId);
    }

    private static String root(ContentArea.Content o) {
        return o.rootId != null ? o.rootId : o.id;
    }

    private boolean inPublic(ContentArea.Content o) {
        Folder f = folders.get(o.collectionId);
        return f == null || !f.isPrivate;
    }

    private static boolean ofType(ContentArea.Content o, String type) {
        return type.isEmpty() || type.equals("0") || type.equals(String.valueOf(o.type));
    }

    // ---- fields

    private String user(String uid) {
        if (!accounts.exists(uid)) throw new ApiError(1004, "用户不存在");
        return uid;
    }

    private static String title(String title) {
        String t = title.trim();
        if (t.isEmpty()) throw new ApiError(400, "收藏夹名称不能为空");
        if (t.length() > 12) throw new ApiError(1030, "收藏夹名称不能超过12个字");
        return t;
    }

    private String media(String value) {
        return value == null || value.isEmpty() ? "" : contents.mediaUrl.apply(value);
    }

    private static boolean flag(String value) {
        return value.equals("1") || value.equals("true");
    }

    /** The ids of a list written "[a,b]" (quotes allowed). */
    static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.replaceAll("[\\[\\]\"\\s]", "").split(",")) if (!id.isEmpty()) ids.add(id);
        return ids;
    }
}
