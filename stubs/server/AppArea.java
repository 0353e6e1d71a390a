package server;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's start: its config (/v1/app/config), the splash and popups that operators schedule,
 * consent to the privacy policy, the decoding of the links it hands out, and a new user's
 * interest tags (/v1/interest/*).
 */
public final class AppArea implements Backend.Area {
    /** The cold_boot.ab_mode of this backend: "new_user_activate" sends a user who has not picked interests to that step. */
    public volatile String coldBootMode = "default";
    /** Config entries the app reads beside security and cold_boot; other areas add theirs. */
    public final Map<String, Object> config = new ConcurrentHashMap<>(Map.of(
            "max_upload_size", 20L << 20,
            "large_video_max_upload_size", 500L << 20));
    /** Splash screens and popups (id, type, image_url, action, start_time, end_time, display_count, ...), set by operators. */
    public final List<Map<String, Object>> splashes = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> popups = new CopyOnWriteArrayList<>();
    public final AtomicInteger privacyAgreements = new AtomicInteger();
    /** The users (or "guest") who picked their interests, with the tag ids they picked. */
    public final Map<String, List<String>> interests = new ConcurrentHashMap<>();

    private final Map<String, String> encoded = new ConcurrentHashMap<>();

    // Seed data: the interest tags are the operator's catalogue, which the app has no way to create.
    private static final String[][] APPEARANCE = {{"11", "阳光"}, {"12", "清秀"}, {"13", "硬朗"}, {"14", "温柔"}};
    private static final String[][] REGION = {{"21", "内地"}, {"22", "港台"}, {"23", "日韩"}, {"24", "欧美"}};
    /** Stars: id, name, the appearance and the region they belong to. */
    private static final String[][] STARS = {
            {"31", "林一", "11", "21"}, {"32", "周二", "12", "21"}, {"33", "陈三", "13", "22"},
            {"34", "吴四", "14", "22"}, {"35", "郑五", "12", "23"}, {"36", "王六", "11", "24"}};

    @Override
    public void register(Backend b) {
        b.on("/v1/app/config", call -> {
            Map<String, Object> data = new LinkedHashMap<>(config);
            data.put("security", Map.of("enable", false));
            data.put("cold_boot", Map.of("ab_mode", coldBootMode, "is_done", interests.containsKey(who(call))));
            return data;
        });
        b.on("/v1/app/splash", call -> Map.of("lists", new ArrayList<>(splashes)));
        b.on("/v1/app/popups", call -> Map.of("lists", new ArrayList<>(popups)));
        b.on("/v1/app/agreePrivacy", call -> {
            privacyAgreements.incrementAndGet();
            return null;
        });
        b.on("/v1/app/decode", call -> {
            String value = encoded.get(call.require("encoded"));
            if (value == null) throw new ApiError(400, "unknown link");
            return Map.of("decoded", value);
        });
        b.on("/v1/app/decodeUrl", call -> Map.of("url", decodeUrl(call.require("url"))));
        b.on("/v1/interest/tags", call -> Map.of("tags", List.of(
                section("颜值类型", "appearance", tags(APPEARANCE)),
                section("地区", "region", tags(REGION)),
                // filled by /v1/interest/starTags once an appearance and a region are picked
                section("喜欢的明星", "star", List.of()))));
        b.on("/v1/interest/starTags", call -> {
            Set<String> appearance = Set.of(call.require("appearance_ids").split(","));
            Set<String> region = Set.of(call.require("region_ids").split(","));
            List<Map<String, Object>> stars = new ArrayList<>();
            for (String[] s : STARS) {
                if (appearance.contains(s[2]) && region.contains(s[3])) stars.add(tag(s[0], s[1]));
            }
            return Map.of("star_tags", stars);
        });
        b.on("/v1/interest/initialize", call -> {
            List<String> ids = List.of(call.require("user_tag_ids").split(","));
            for (String id : ids) {
                if (!isTag(id)) throw new ApiError(400, "unknown tag " + id);
            }
            interests.put(who(call), ids);
            return null;
        });
    }

    /** A link the app can open or paste, with its value hidden in a token that /v1/app/decode turns back. */
    public String encode(String value) {
        String token = UUID.randomUUID().toString().replace("-", "");
        encoded.put(token, value);
        return token;
    }

    /** The link with every token among its query values turned back into its value. */
    private String decodeUrl(String url) {
        String query = URI.create(url).getRawQuery();
        if (query == null) return url;
        StringBuilder out = new StringBuilder(url.substring(0, url.indexOf('?') + 1));
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (out.charAt(out.length() - 1) != '?') out.append('&');
            out.append(kv[0]);
            if (kv.length > 1) out.append('=').append(encoded.getOrDefault(kv[1], kv[1]));
        }
        return out.toString();
    }

    private static String who(Call call) {
        String uid = call.uid();
        return uid == null ? "guest" : uid;
    }

    private static boolean isTag(String id) {
        for (String[][] group : new String[][][]{APPEARANCE, REGION, STARS}) {
            for (String[] t : group) {
                if (t[0].equals(id)) return true;
            }
        }
        return false;
    }

    private static Map<String, Object> section(String title, String type, List<Map<String, Object>> tags) {
        return Map.of("title", title, "type", type, "tags", tags);
    }

    private static List<Map<String, Object>> tags(String[][] group) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] t : group) list.add(tag(t[0], t[1]));
        return list;
    }

    private static Map<String, Object> tag(String id, String label) {
        return Map.of("user_tag_id", id, "label", label, "icon", "");
    }
}
