package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Danmaku on content (/v1/content/barrage/lists, publish, remove, report), in the shape of the
 * app's BarrageEntity, in the order they were sent. start_time is the moment of the content the
 * sender chose, as sent.
 */
public final class BarrageArea implements Backend.Area {
    private static final class Barrage {
        final String id, contentId, authorId, text;
        final float startTime;
        final long created = System.currentTimeMillis() / 1000;

        Barrage(String id, String contentId, String authorId, String text, float startTime) {
            this.id = id;
            this.contentId = contentId;
            this.authorId = authorId;
            this.text = text;
            this.startTime = startTime;
        }
    }

    private final Map<String, Barrage> barrages = new ConcurrentHashMap<>();
    private Backend backend;
    private AccountArea accounts;
    private ContentArea contents;

    @Override
    public void register(Backend b) {
        backend = b;
        accounts = b.area(AccountArea.class);
        contents = b.area(ContentArea.class);
        b.on("/v1/content/barrage/lists", c -> {
            String contentId = contents.find(c.require("content_id")).id;
            List<Object> list = new ArrayList<>();
            barrages.values().stream()
                    .filter(x -> x.contentId.equals(contentId) && accounts.exists(x.authorId))
                    .sorted((x, y) -> Long.compare(Long.parseLong(x.id), Long.parseLong(y.id)))
                    .forEach(x -> list.add(entity(c.uid(), x)));
            return Map.of("lists", list);
        });
        b.on("/v1/content/barrage/publish", c -> {
            String uid = c.requireUid();
            String text = c.require("content").trim();
            if (text.isEmpty()) throw new ApiError(400, "弹幕不能为空");
            float start;
            try {
                start = Float.parseFloat(c.str("start_time", "0"));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "bad start_time");
            }
            Barrage x = new Barrage(String.valueOf(backend.nextId()), contents.find(c.require("content_id")).id, uid, text, start);
            barrages.put(x.id, x);
            return entity(uid, x);
        });
        b.on("/v1/content/barrage/remove", c -> {
            Barrage x = find(c.require("barrage_id"));
            String uid = c.requireUid();
            if (!uid.equals(x.authorId) && !uid.equals(contents.find(x.contentId).authorId)) throw new ApiError(403, "不能删除他人的弹幕");
            barrages.remove(x.id);
            return null;
        });
        b.on("/v1/content/barrage/report", c -> {
            backend.log("report barrage " + find(c.require("barrage_id")).id + " by " + c.requireUid());
            return null;
        });
    }

    private Barrage find(String id) {
        Barrage x = barrages.get(id);
        if (x == null) throw new ApiError(404, "弹幕不存在");
        return x;
    }

    private Map<String, Object> entity(String viewer, Barrage x) {
        Map<String, Object> a = contents.author(viewer, x.authorId);
        a.remove("relationship");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", x.id);
        m.put("author", a);
        m.put("author_id", x.authorId);
        m.put("content", x.text);
        m.put("content_id", x.contentId);
        m.put("create_time", x.created);
        m.put("is_self", x.authorId.equals(viewer));
        m.put("start_time", x.startTime);
        return m;
    }
}
