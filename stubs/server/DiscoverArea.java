package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Discover tab (/v1/discover/home: the operators' banners, activities and shortcuts, the most
 * followed topics and the favorites the viewer may like), its featured videos
 * (/v1/discover/featuredVideos: the video contents that the viewer may see, the most liked first,
 * then the most viewed), the web collector's platforms (/v1/app/collectorConfig) and its search
 * page (/collector/search?word=).
 */
public final class DiscoverArea implements Backend.Area {
    /** Banners and activities (banner_img_url, title, url; activities also activity_id), set by operators. */
    public final List<Map<String, Object>> banners = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> activities = new CopyOnWriteArrayList<>();
    /** The shortcuts under the banners (action, icon_url, title), set by operators. */
    public final List<Map<String, Object>> widgets = new CopyOnWriteArrayList<>();
    /** The web sites the collector offers (icon, title, url), and the page a search keyword is appended to (it shows the pictures whose text holds the word). */
    public final List<Map<String, Object>> platforms = new CopyOnWriteArrayList<>();
    public volatile String queryUrl;

    private static final int HOT_SPOTS = 5;

    @Override
    public void register(Backend b) {
        ContentArea contents = b.area(ContentArea.class);
        TopicArea topics = b.area(TopicArea.class);
        CollectionArea collections = b.area(CollectionArea.class);
        seed(b);
        b.on("/v1/discover/home", c -> {
            List<Object> hotSpots = new ArrayList<>();
            for (String id : topics.popular()) {
                if (hotSpots.size() == HOT_SPOTS) break;
                hotSpots.add(Map.of("action", "handsome://topic?id=" + id, "title", topics.title(id)));
            }
            List<Object> lists = collections.recommended(c.uid(), c.uid());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("banners", new ArrayList<>(banners));
            data.put("activities", new ArrayList<>(activities));
            data.put("widgets", new ArrayList<>(widgets));
            data.put("hot_spots", hotSpots);
            data.put("lists", lists);
            data.put("has_next", false);
            data.put("next_offset", lists.size());
            data.put("last_score", 0);
            data.put("newbie_task", null);
            return data;
        });
        b.on("/v1/discover/featuredVideos", c -> {
            List<ContentArea.Content> videos = contents.feed(c.uid(), v -> v.type == ContentArea.VIDEO);
            videos.sort(Comparator.<ContentArea.Content>comparingInt(v -> v.likes.size()).thenComparingInt(v -> v.views).reversed());
            List<Object> list = new ArrayList<>();
            for (ContentArea.Content v : videos) list.add(contents.lists(c.uid(), v.id));
            return c.page(list, 20);
        });
        b.on("/collector/search", c -> {
            String word = c.str("word", "");
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(word).append("</title></head><body>");
            for (ContentArea.Content v : contents.feed(null, v -> v.type == ContentArea.IMAGE && !word.isEmpty() && v.description.contains(word))) {
                html.append("<img src=\"").append(v.image).append("\">");
            }
            return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        });
        b.on("/v1/app/collectorConfig", c -> Map.of("items", new ArrayList<>(platforms), "query_url", queryUrl));
    }

    /**
     * Seed data: the operators' shortcuts and the collector's web sites, which the app has no way to
     * create. The sites are pages this backend serves, each with pictures to collect.
     */
    private void seed(Backend b) {
        widgets.add(Map.of("action", "handsome://featuredVideos", "icon_url", SeedPictures.store(b, "widget-videos", 0xF2B134, 96, 96), "title", "精品大片"));
        widgets.add(Map.of("action", "handsome://webSearch", "icon_url", SeedPictures.store(b, "widget-web", 0x4F9DDE, 96, 96), "title", "云收藏"));
        widgets.add(Map.of("action", "handsome://dailyPapers", "icon_url", SeedPictures.store(b, "widget-daily", 0x7BC67B, 96, 96), "title", "研究所日报"));
        String[][] sites = {{"图库", "A0C4FF"}, {"壁纸站", "FFADAD"}, {"画廊", "CAFFBF"}};
        for (String[] s : sites) {
            int rgb = Integer.parseInt(s[1], 16);
            platforms.add(Map.of("icon", SeedPictures.store(b, "site-icon", rgb, 96, 96), "title", s[0], "url", page(b, s[0], rgb)));
        }
        queryUrl = b.baseUrl() + "collector/search?word=";
    }

    /** A web page with two pictures large enough for the collector to pick up. */
    private static String page(Backend b, String title, int rgb) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + "<img src=\"" + SeedPictures.store(b, "site-pic", rgb, 480, 360) + "\">"
                + "<img src=\"" + SeedPictures.store(b, "site-pic", rgb ^ 0x202020, 480, 640) + "\"></body></html>";
        return b.storeFile(html.getBytes(StandardCharsets.UTF_8), "site.html");
    }
}
