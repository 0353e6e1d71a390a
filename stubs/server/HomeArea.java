package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The home feeds and channels. A channel is a topic (key = topic id) besides the fixed "0",
 * recommended, which holds all content; each user keeps the list of channels it subscribed, in its
 * own order (/v1/user/subscription/lists, sub, unsub, sort, search). /v1/home/recommend is a
 * channel's content, newest first; /v1/home/videos the videos; /v1/home/follows one card for each
 * followed user, topic and favorite that has content (or, when nothing followed has any, the
 * topics to follow), and /v1/home/follow_contents all the content of one such card.
 */
public final class HomeArea implements Backend.Area {
    static final String RECOMMEND = "0";
    /** Card types of /v1/home/follows. */
    static final int FAVORITE = 1, TOPIC = 2, USER = 4;
    /** How many channels the channel editor offers to add. */
    private static final int RECOMMENDED_CHANNELS = 20;

    private final Map<String, List<String>> channels = new ConcurrentHashMap<>();
    private ContentArea contents;
    private TopicArea topics;
    private ProfileArea profiles;

    /** The favorites a user follows, by id; the favorites area sets it. */
    public volatile Function<String, List<String>> followedCollections = uid -> new ArrayList<>();
    /** A favorite in the shape of the app's Favorite model, as a viewer sees it. */
    public volatile BiFunction<String, String, Map<String, Object>> collection = (viewer, id) -> Map.of("id", id);

    @Override
    public void register(Backend b) {
        contents = b.area(ContentArea.class);
        topics = b.area(TopicArea.class);
        profiles = b.area(ProfileArea.class);
        b.on("/v1/user/subscription/lists", c -> {
            String uid = c.uid();
            List<Object> subs = new ArrayList<>();
            subs.add(channel(RECOMMEND, "推荐", false, false));
            for (String key : mine(uid)) subs.add(channel(key, topics.title(key), recommended(key), false));
            List<Object> recommends = new ArrayList<>();
            for (String key : topics.popular()) {
                if (recommends.size() < RECOMMENDED_CHANNELS && !mine(uid).contains(key)) {
                    recommends.add(channel(key, topics.title(key), true, true));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("subs", subs);
            data.put("recommends", recommends);
            data.put("recommends_v2", List.of(Map.of("title", "推荐频道", "item", recommends)));
            return data;
        });
        b.on("/v1/user/subscription/sub", c -> {
            String key = topic(c.require("category"));
            List<String> mine = channels.computeIfAbsent(c.requireUid(), k -> new ArrayList<>());
            synchronized (mine) {
                if (!mine.contains(key)) mine.add(key);
            }
            return null;
        });
        b.on("/v1/user/subscription/unsub", c -> {
            String key = c.require("category");
            List<String> mine = channels.computeIfAbsent(c.requireUid(), k -> new ArrayList<>());
            synchronized (mine) {
                if (!mine.remove(key)) throw new ApiError(1016, "没有订阅该频道");
            }
            return null;
        });
        b.on("/v1/user/subscription/sort", c -> {
            String key = c.require("category");
            List<String> mine = channels.computeIfAbsent(c.requireUid(), k -> new ArrayList<>());
            synchronized (mine) {
                if (!mine.remove(key)) throw new ApiError(1016, "没有订阅该频道");
                // index counts the fixed recommend channel first
                int at = (int) Math.max(0, Math.min(mine.size(), c.num("index", 1) - 1));
                mine.add(at, key);
            }
            return null;
        });
        b.on("/v1/user/subscription/search", c -> {
            List<Object> list = new ArrayList<>();
            for (String key : topics.matching(c.require("kw").trim())) {
                list.add(channel(key, topics.title(key), recommended(key), !mine(c.uid()).contains(key)));
            }
            return c.page(list, 20);
        });
        b.on("/v1/home/recommend", c -> {
            String category = c.str("category", RECOMMEND);
            if (!category.equals(RECOMMEND)) topic(category);
            List<Object> list = new ArrayList<>();
            for (ContentArea.Content o : contents.feed(c.uid(), o -> category.equals(RECOMMEND) || o.topicIds.contains(category))) {
                list.add(contents.lists(c.uid(), o.id));
            }
            Map<String, Object> data = c.page(list, 20);
            data.put("categories", List.of());
            return data;
        });
        b.on("/v1/home/videos", c -> page(c, contents.feed(c.uid(), o -> o.type == ContentArea.VIDEO)));
        b.on("/v1/home/images", c -> page(c, contents.feed(c.uid(), o -> o.type == ContentArea.IMAGE)));
        b.on("/v1/home/follows", c -> {
            String uid = c.requireUid();
            List<Object> cards = new ArrayList<>();
            for (String other : profiles.following(uid)) card(cards, uid, USER, contents.author(uid, other), o -> o.authorId.equals(other), false);
            for (String t : topics.followed(uid)) card(cards, uid, TOPIC, topics.info(uid, t), o -> o.topicIds.contains(t), false);
            for (String f : followedCollections.apply(uid)) card(cards, uid, FAVORITE, collection.apply(uid, f), o -> o.collectionId.equals(f), false);
            String title = "";
            if (cards.isEmpty()) {
                title = "为你推荐";
                for (String t : topics.popular()) {
                    if (!topics.followed(uid).contains(t)) card(cards, uid, TOPIC, topics.info(uid, t), o -> o.topicIds.contains(t), true);
                }
            }
            Map<String, Object> data = c.page(cards, 20);
            data.put("title", title);
            return data;
        });
        b.on("/v1/home/follow_contents", c -> {
            String id = c.require("container_id");
            switch ((int) c.num("container_type", 0)) {
                case USER: return page(c, contents.feed(c.uid(), o -> o.authorId.equals(id)));
                case TOPIC: return page(c, contents.feed(c.uid(), o -> o.topicIds.contains(id)));
                case FAVORITE: return page(c, contents.feed(c.uid(), o -> o.collectionId.equals(id)));
                default: throw new ApiError(400, "bad container_type");
            }
        });
    }

    private List<String> mine(String uid) {
        List<String> mine = uid == null ? List.of() : channels.getOrDefault(uid, List.of());
        List<String> live = new ArrayList<>();
        synchronized (mine) {
            for (String key : mine) if (topics.title(key) != null) live.add(key);
        }
        return live;
    }

    private boolean recommended(String key) {
        List<String> popular = topics.popular();
        return popular.indexOf(key) >= 0 && popular.indexOf(key) < RECOMMENDED_CHANNELS;
    }

    private String topic(String key) {
        if (topics.title(key) == null) throw new ApiError(404, "频道不存在");
        return key;
    }

    private static Map<String, Object> channel(String key, String text, boolean recommend, boolean canSub) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", key);
        m.put("text", text);
        m.put("recommend", recommend);
        m.put("can_sub", canSub);
        m.put("label", null);
        return m;
    }

    /** Adds a card of the four latest contents that pass the filter, unless there are none. */
    private void card(List<Object> cards, String viewer, int type, Map<String, Object> container,
                      java.util.function.Predicate<ContentArea.Content> filter, boolean recommend) {
        List<ContentArea.Content> list = contents.feed(viewer, filter);
        if (list.isEmpty()) return;
        List<Object> latest = new ArrayList<>();
        for (ContentArea.Content o : list.subList(0, Math.min(4, list.size()))) latest.add(contents.lists(viewer, o.id));
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("type", type);
        card.put("container", container);
        card.put("contents", latest);
        card.put("contents_total", list.size());
        card.put("is_recommend", recommend);
        card.put("is_followed_any", !recommend);
        card.put("min_score", list.get(list.size() - 1).id);
        card.put("max_score", list.get(0).id);
        cards.add(card);
    }

    private Map<String, Object> page(Call c, List<ContentArea.Content> list) {
        List<Object> out = new ArrayList<>();
        for (ContentArea.Content o : list) out.add(contents.lists(c.uid(), o.id));
        return c.page(out, 20);
    }
}
