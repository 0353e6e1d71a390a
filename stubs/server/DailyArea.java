package server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The daily papers (/v1/discover/dailyPapers), newest first, each a web page the backend serves.
 * The app has no way to write a paper, so the area starts with a few (seed data): one a day for the
 * last days, each page a plain heading and its date.
 */
public final class DailyArea implements Backend.Area {
    private static final int SEED_DAYS = 3;
    private final List<Map<String, Object>> papers = new ArrayList<>();

    @Override
    public void register(Backend b) {
        LocalDate today = LocalDate.now();
        for (int i = 0; i < SEED_DAYS; i++) {
            LocalDate day = today.minusDays(i);
            String title = "研究所日报 " + day;
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1></body></html>";
            long id = b.nextId();
            String url = b.storeFile(html.getBytes(StandardCharsets.UTF_8), "daily-" + day + ".html") + "?_shareid=" + id;
            String cover = SeedPictures.store(b, "daily-" + day, 0xC7B370, 640, 360);
            Map<String, Object> paper = new LinkedHashMap<>();
            paper.put("id", id);
            paper.put("title", title);
            paper.put("cover", cover);
            paper.put("url", url);
            paper.put("created_at", day.toString());
            paper.put("updated_at", day.toString());
            paper.put("sort_score", SEED_DAYS - i);
            paper.put("state", 1);
            paper.put("share", Map.of("title", title, "desc", title, "imgUrl", cover, "link", url));
            papers.add(paper);
        }
        b.on("/v1/discover/dailyPapers", c -> c.page(papers, 20));
        // A paper's page carries its id as _shareid; the page's share button shares what this answers.
        b.on("/v1/app/dailyPaperShareConfig", c -> papers.stream()
                .filter(p -> String.valueOf(p.get("id")).equals(c.require("shareid"))).findFirst()
                .orElseThrow(() -> new ApiError(404, "日报不存在")).get("share"));
    }
}
