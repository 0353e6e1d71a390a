package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * Search: content (videos, pictures), topics, users and favorites whose words hold the keyword
 * (/v1/search/all, videos, images, topics, users, collections), suggestions from those words
 * (/v1/search/suggests), each user's history, latest first, and the keywords searched most
 * (/v1/search/history, cleanHistory, cleanOneHistory).
 */
public final class SearchArea implements Backend.Area {
    private static final int HOT = 10;

    private final Map<String, Set<String>> history = new ConcurrentHashMap<>();
    private final Map<String, Integer> searched = new ConcurrentHashMap<>();
    private Backend backend;
    private AccountArea accounts;
    private ContentArea contents;
    private TopicArea topics;

    /** The favorites whose words hold a keyword, as the app's Favorite model; the favorites area sets it. */
    public volatile BiFunction<String, String, List<Object>> collections = (viewer, kw) -> new ArrayList<>();
    /** The posts whose words hold a keyword, as the app's Dynamic model; the posts area sets it. */
    public volatile BiFunction<String, String, List<Object>> posts = (viewer, kw) -> new ArrayList<>();

    @Override
    public void register(Backend b) {
        backend = b;
        accounts = b.area(AccountArea.class);
        contents = b.area(ContentArea.class);
        topics = b.area(TopicArea.class);
        b.on("/v1/search/all", c -> {
            String kw = keyword(c);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("topics", first(topicResults(c.uid(), kw)));
            data.put("collections", first(collections.apply(c.uid(), kw)));
            data.put("content_videos", first(content(c.uid(), kw, ContentArea.VIDEO)));
            data.put("content_images", first(content(c.uid(), kw, ContentArea.IMAGE)));
            data.put("posts", first(posts.apply(c.uid(), kw)));
            data.put("users", first(users(c.uid(), kw)));
            data.put("web_search", List.of());
            return data;
        });
        b.on("/v1/search/videos", c -> c.page(content(c.uid(), keyword(c), ContentArea.VIDEO), 20));
        b.on("/v1/search/images", c -> c.page(content(c.uid(), keyword(c), ContentArea.IMAGE), 20));
        b.on("/v1/search/topics", c -> c.page(topicResults(c.uid(), keyword(c)), 20));
        b.on("/v1/search/users", c -> c.page(users(c.uid(), keyword(c)), 20));
        b.on("/v1/search/collections", c -> c.page(collections.apply(c.uid(), keyword(c)), 20));
        b.on("/v1/search/suggests", c -> {
            String kw = c.require("keyword").trim();
            Set<String> words = new LinkedHashSet<>();
            for (String t : topics.matching(kw)) words.add(topics.title(t));
            for (ContentArea.Content o : contents.feed(c.uid(), o -> o.description.contains(kw))) words.add(o.description);
            List<Object> list = new ArrayList<>();
            for (String w : words) list.add(Map.of("text", w, "request_id", String.valueOf(backend.nextId())));
            return c.page(list, 10);
        });
        b.on("/v1/search/history", c -> {
            List<Object> mine = new ArrayList<>();
            String uid = c.uid();
            if (uid != null) {
                List<String> words = new ArrayList<>(history.getOrDefault(uid, Set.of()));
                for (int i = words.size() - 1; i >= 0; i--) mine.add(Map.of("text", words.get(i), "request_id", ""));
            }
            Map<String, Object> data = c.page(mine, 20);
            List<Object> hot = new ArrayList<>();
            searched.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                    .limit(HOT)
                    .forEach(e -> hot.add(Map.of("keyword", e.getKey(), "keyword_type", 0, "request_id", "")));
            data.put("hot_search", hot);
            data.put("op_banners", List.of());
            return data;
        });
        b.on("/v1/search/cleanHistory", c -> {
            history.remove(c.requireUid());
            return null;
        });
        b.on("/v1/search/cleanOneHistory", c -> {
            Set<String> mine = history.get(c.requireUid());
            if (mine == null || !mine.remove(c.require("keyword"))) throw new ApiError(404, "没有这条搜索记录");
            return null;
        });
    }

    /** The keyword of a search, kept in the searcher's history and in the counts of hot searches. */
    private String keyword(Call c) {
        String kw = c.require("keyword").trim();
        if (kw.isEmpty()) throw new ApiError(400, "请输入搜索内容");
        // a search's later pages and its other tabs are not new searches
        if (c.num("offset", 0) == 0 && c.str("from_request_id", "").isEmpty()) {
            searched.merge(kw, 1, Integer::sum);
            String uid = c.uid();
            if (uid != null) {
                Set<String> mine = history.computeIfAbsent(uid, k -> new LinkedHashSet<>());
                synchronized (mine) {
                    mine.remove(kw);
                    mine.add(kw);
                }
            }
        }
        return kw;
    }

    private List<Object> content(String viewer, String kw, int type) {
        List<Object> list = new ArrayList<>();
        for (ContentArea.Content o : contents.feed(viewer, o -> o.type == type && words(o).contains(kw))) {
            list.add(contents.lists(viewer, o.id));
        }
        return list;
    }

    /** What a content is found by: its description and the titles of its topics. */
    private String words(ContentArea.Content o) {
        StringBuilder s = new StringBuilder(o.description);
        for (String t : o.topicIds) s.append(' ').append(topics.title(t));
        return s.toString();
    }

    private List<Object> topicResults(String viewer, String kw) {
        List<Object> list = new ArrayList<>();
        for (String t : topics.matching(kw)) {
            Map<String, Object> info = topics.info(viewer, t);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("topic_id", t);
            m.put("title", info.get("title"));
            m.put("desc", info.get("fans_count") + "人关注");
            m.put("cover_url", info.get("cover_url"));
            list.add(m);
        }
        return list;
    }

    private List<Object> users(String viewer, String kw) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String uid : accounts.uids()) {
            if (!accounts.exists(uid)) continue;
            Map<String, Object> u = accounts.user(viewer, uid);
            if (String.valueOf(u.get("name")).contains(kw) || uid.equals(kw)) found.add(u);
        }
        found.sort(Comparator.comparing(u -> String.valueOf(u.get("uid"))));
        return new ArrayList<>(found);
    }

    /** The first results, as the all-results tab shows them. */
    private static List<Object> first(List<Object> list) {
        return new ArrayList<>(list.subList(0, Math.min(4, list.size())));
    }
}
