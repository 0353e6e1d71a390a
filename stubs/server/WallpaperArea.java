package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static server.AiArea.m;

/**
 * Wallpapers, /v1/wallpaper/: channels of categories, the wallpapers of a category page by page,
 * and the views, sets and shares of each wallpaper.
 */
public class WallpaperArea implements Backend.Area {
    private static final String[][] CHANNELS = {{"c1", "推荐"}, {"c2", "动漫"}};
    private static final String[][] CATEGORIES = {{"c1", "k1", "风景"}, {"c1", "k2", "城市"}, {"c2", "k3", "少年"}, {"c2", "k4", "星空"}};
    private static final int PER_CATEGORY = 8;

    // Seed data: the app has no way to make wallpapers; these stand here as the backend's catalogue.
    private final List<Map<String, Object>> categories = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> wallpapers = new ConcurrentHashMap<>();
    /** Counts of each action ("view", "set", "share") on each wallpaper. */
    private final Map<String, Map<String, Integer>> behaviors = new ConcurrentHashMap<>();

    @Override
    public void register(Backend b) {
        int n = 0;
        for (String[] c : CATEGORIES) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = 0; i < PER_CATEGORY; i++, n++) {
                String picture = SeedPictures.store(b, "wallpaper-" + n, 0x335577 + n * 0x0A0604, 90, 160);
                items.add(m("wallpaper_id", "w" + n, "content_id", "wc" + n, "image_url", picture, "cover_url", picture,
                    "width", 90, "height", 160, "collected", false,
                    "author_name", "壁纸作者" + (n % 3 + 1), "author_avatar", picture, "source", c[2]));
            }
            wallpapers.put(c[1], items);
            categories.add(m("channel_id", c[0], "category_id", c[1], "category_title", c[2]));
        }

        b.on("/v1/wallpaper/list", c -> {
            String channel = c.str("channel_id", CHANNELS[0][0]);
            List<Object> channels = new ArrayList<>();
            for (String[] ch : CHANNELS) channels.add(m("channel_id", ch[0], "title", ch[1]));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> category : categories) {
                if (!category.get("channel_id").equals(channel)) continue;
                Map<String, Object> shown = m("category_id", category.get("category_id"), "category_title", category.get("category_title"),
                    "items", wallpapers.get(category.get("category_id")).subList(0, 3));
                found.add(shown);
            }
            Map<String, Object> page = c.page(found, 10);
            page.put("channels", channels);
            page.put("next_offset", String.valueOf(page.get("next_offset")));
            return page;
        });
        b.on("/v1/wallpaper/detail", c -> {
            String id = c.require("category_id");
            List<Map<String, Object>> items = wallpapers.get(id);
            if (items == null) throw new ApiError(404, "分类不存在");
            Map<String, Object> category = null;
            for (Map<String, Object> k : categories) if (k.get("category_id").equals(id)) category = k;
            Map<String, Object> page = c.page(items, 12);
            page.put("category", m("category_id", id, "category_title", category.get("category_title"), "items", List.of()));
            return page;
        });
        b.on("/v1/wallpaper/behavior", c -> {
            String id = c.require("wallpaper_id");
            String action = c.require("action");
            if (!List.of("view", "set", "share").contains(action)) throw new ApiError(400, "unknown action " + action);
            boolean known = false;
            for (List<Map<String, Object>> items : wallpapers.values()) {
                for (Map<String, Object> w : items) known |= w.get("wallpaper_id").equals(id);
            }
            if (!known) throw new ApiError(404, "壁纸不存在");
            Map<String, Integer> counts = behaviors.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
            counts.merge(action, 1, Integer::sum);
            return counts;
        });
    }

    /** How many times the action was reported for the wallpaper. */
    public int count(String wallpaperId, String action) {
        return behaviors.getOrDefault(wallpaperId, Map.of()).getOrDefault(action, 0);
    }
}
