/*
 * Serves the companion endpoints under /v1/ai/ and two focus web pages from in-memory maps:
 * register seeds catalogues (styles, stars, 2D figures, dresses, sounds) and HTML pages through
 * Backend, puts the "ai" config into AppArea's config, and binds each path to a handler. Per-user
 * state lives in a User made on first use by user(c), while messages, photos and jobs sit in maps
 * keyed by lover or job id. create makes a lover in state 1, create2d one in state 2, and
 * character moves a lover to state 2, which send requires before it accepts a message. Each sent
 * message stores the user's line and a reply built by reply from the lover's fields, then raises
 * mood by 5 up to 100, which gates the stage awards. Focus records go from running to done or fail
 * through focus/start and endFocus, and the statistics and reward pages read them for the user an
 * H5 token names.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The AI companion, /v1/ai/: companions made by generating a look and giving it a character,
 * switching between them, chatting (every reply is built from the companion's own data and what
 * was said), mood and its rewards, decisions, dress-up and face-change jobs, pictures, sleep sounds
 * and the focus timer with its statistics, reward and rules pages; the companion's part of the app
 * config ("ai") and the pages it names.
 */
public class AiArea implements Backend.Area {
    /** The most companions one user keeps. */
    static final int MAX_LOVERS = 3;
    /** Mood a message adds, up to 100. */
    static final int MOOD_PER_MESSAGE = 5;
    /** Mood needed for each reward stage, and the reward's title. */
    static final int[] STAGE_MOOD = {20, 50, 80, 100};
    static final String[] STAGE_TITLE = {"小心心", "专属称呼", "晚安语音", "纪念相册"};
    /** The focus times offered (seconds), and the longest name of a focus goal. */
    static final List<Integer> FOCUS_DURATIONS = List.of(10 * 60, 25 * 60, 45 * 60, 60 * 60, 90 * 60);
    static final int MAX_TARGET_NAME = 10;

    /** One user's companions and the rest of what they did here. */
    static final class User {
        final List<Map<String, Object>> lovers = new ArrayList<>();
        final List<Map<String, Object>> questions = new ArrayList<>();
        final List<Map<String, Object>> targets = new ArrayList<>();
        final Map<String, Map<String, Object>> records = new LinkedHashMap<>();
        final Set<Integer> openedStages = new HashSet<>();
        final Set<String> doneTasks = new HashSet<>();
        int mood;
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> messages = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> photos = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> jobs = new ConcurrentHashMap<>();
    private final Map<String, Integer> decisionCounts = new ConcurrentHashMap<>();
    private Backend backend;
    private String moodHelpUrl;
    private String focusRulesUrl;

    /**
     * The "ai" entry of the app config, set by operators: the figure page (h5_url, loaded with a
     * companion's model_query), how long a said line stays (ms a character, ms after it ends), and
     * the H5 page each key of the chat's tabs and skills opens (tab_urls).
     */
    public final Map<String, Object> config = new ConcurrentHashMap<>();
    public final Map<String, String> tabUrls = new ConcurrentHashMap<>();

    // Seed data: the app has no way to make styles, stars, 2D figures, dresses, beauty effects,
    // interactions, sounds or the character test; they stand here as the backend's catalogue.
    private final List<Map<String, Object>> styles = new ArrayList<>();
    private final List<Map<String, Object>> stars = new ArrayList<>();
    private final List<Map<String, Object>> figures2d = new ArrayList<>();
    private final List<Map<String, Object>> dresses = new ArrayList<>();
    private final List<Map<String, Object>> voices = new ArrayList<>();
    private final List<Map<String, Object>> sounds = new ArrayList<>();
    private static final String[][] STYLE_NAMES = {{"s1", "阳光少年"}, {"s2", "温柔学长"}, {"s3", "霸道总裁"}};
    private static final String[][] STAR_NAMES = {{"t1", "林一"}, {"t2", "林二"}, {"t3", "周南"}, {"t4", "周北"}};
    private static final String[][] FIGURE_NAMES = {{"101", "小哇"}, {"102", "阿澈"}};
    private static final String[][] CATEGORY_NAMES = {{"coat", "外套"}, {"suit", "西装"}};
    private static final String[][] TEST = {
        {"周末你更想和他一起做什么？", "宅在家里看电影", "出门去爬山", "去听一场音乐会"},
        {"吵架了，你希望他怎么做？", "抱抱你说对不起", "讲个笑话逗你笑", "冷静下来讲道理"},
        {"你喜欢他怎么称呼你？", "宝贝", "小笨蛋", "亲爱的"},
    };
    /** The character the answers lean to, by the index of the answer. */
    private static final String[] CHARACTERS = {"温柔体贴", "阳光开朗", "成熟稳重"};
    private static final String[][] BEAUTY = {{"瘦脸", "thin"}, {"大眼", "eye"}, {"美白", "white"}};
    /** The keys the chat opens a page for (its tabs' and skills' keys; a dress tab is "old_dress" for one not 2D), and the pages' titles. */
    private static final String[][] TAB_PAGES = {{"focus", "陪你专注"}, {"sleeping", "哄睡"}, {"dress", "换装"}, {"old_dress", "换装"}, {"mood", "心情值"}};

    @Override
    public void register(Backend b) {
        backend = b;
        int color = 0x8899CC;
        for (String[] s : STYLE_NAMES) {
            styles.add(m("style_id", s[0], "title", s[1], "img_url", SeedPictures.store(b, "style-" + s[0], color += 0x101010, 120, 160)));
        }
        for (String[] s : STAR_NAMES) {
            stars.add(m("star_id", s[0], "name", s[1], "avatar_url", SeedPictures.store(b, "star-" + s[0], color += 0x080808, 120, 160)));
        }
        for (String[] f : FIGURE_NAMES) {
            figures2d.add(m("create_type", Integer.parseInt(f[0]), "nickname", f[1],
                "image_url", SeedPictures.store(b, "figure-" + f[0], 0xCCAADD, 180, 320)));
        }
        int d = 0;
        for (String[] c : CATEGORY_NAMES) {
            for (int i = 1; i <= 3; i++) {
                String id = "d" + (++d);
                String pic = SeedPictures.store(b, "dress-" + id, 0xAACCBB + d * 0x050505, 160, 220);
                dresses.add(m("dress_id", id, "category", c[0], "sub_category", String.valueOf(i % 2),
                    "title", c[1] + i, "cover_url", pic, "image_url", pic, "video_url", null, "is_cp", i == 3,
                    "author", m("uid", "designer", "nickname", "小哇设计师", "avatar_thumb", pic)));
            }
        }
        String[] voiceNames = {"雨声", "海浪", "壁炉"};
        for (int i = 0; i < voiceNames.length; i++) {
            String cover = SeedPictures.store(b, "voice-" + i, 0x667799 + i * 0x111111, 80, 80);
            voices.add(m("name", voiceNames[i], "duration", 60 * (i + 1), "cover", cover,
                "url", b.baseUrl() + "files/voice-" + i + ".mp3"));
            sounds.add(m("type", 1 + i % 2, "name", voiceNames[i], "duration", 60 * (i + 1), "cover_url", cover,
                "audio_url", b.baseUrl() + "files/sound-" + i + ".mp3"));
        }
        // Seed data: the operators' settings and pages of the companion, pages this backend serves.
        for (String[] t : TAB_PAGES) tabUrls.put(t[0], page(b, t[1], ""));
        StringBuilder rules = new StringBuilder("和他聊天，每句话心情值+" + MOOD_PER_MESSAGE + "，最多100。");
        for (int i = 0; i < STAGE_MOOD.length; i++) rules.append("<br>心情值达到").append(STAGE_MOOD[i]).append("可领取「").append(STAGE_TITLE[i]).append("」");
        moodHelpUrl = page(b, "心情值说明", rules.toString());
        StringBuilder focusRules = new StringBuilder("专注时长可选：");
        for (int s : FOCUS_DURATIONS) focusRules.append(s / 60).append("分钟 ");
        focusRulesUrl = page(b, "专注规则", focusRules.append("<br>目标名称最多").append(MAX_TARGET_NAME).append("个字")
            .append("<br>完成专注，计入全部时长；放弃专注，计入已专注的时长<br>当天完成一次专注，即可获得他的专属奖励").toString());
        config.put("h5_url", b.baseUrl() + "ai/figure");
        config.put("msg_txt_delay_time", 150);
        config.put("show_txt_dismiss_time", 2000);
        config.put("tab_urls", tabUrls);
        b.area(AppArea.class).config.put("ai", config);
        b.on("/ai/figure", c -> {
            Map<String, Object> f = find(figures2d, "create_type", c.require("create_type"));
            return html(f.get("nickname") + "", "<img src=\"" + f.get("image_url") + "\">");
        });
        // The focus pages open in a web view, which sends no session: the token the app asked for names the user.
        b.on("/ai/focus/statistics", c -> {
            String today = LocalDate.now().toString();
            int num = 0, spent = 0, todayNum = 0, todaySpent = 0;
            for (Map<String, Object> r : pageUser(c).records.values()) {
                if (!"done".equals(r.get("state"))) continue;
                num++;
                spent += (int) r.get("spent");
                if (today.equals(r.get("day"))) {
                    todayNum++;
                    todaySpent += (int) r.get("spent");
                }
            }
            return html("专注统计", "今天完成专注" + todayNum + "次，共" + todaySpent / 60 + "分钟<br>累计完成专注" + num + "次，共" + spent / 60 + "分钟");
        });
        b.on("/ai/focus/reward", c -> {
            User u = pageUser(c);
            Set<String> days = new LinkedHashSet<>();
            for (Map<String, Object> r : u.records.values()) if ("done".equals(r.get("state"))) days.add((String) r.get("day"));
            StringBuilder body = new StringBuilder("<img src=\"" + current(u).get("avatar_url") + "\" width=\"80\">");
            for (String day : days) body.append("<br>").append(day).append(" 完成专注，获得他的专属奖励");
            if (days.isEmpty()) body.append("<br>还没有奖励：当天完成一次专注即可获得");
            return html("我的奖励", body.toString());
        });

        b.on("/v1/ai/lover/lists", c -> {
            User u = user(c);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("lists", u.lovers);
            data.put("can_create_more", u.lovers.size() < MAX_LOVERS);
            return data;
        });
        b.on("/v1/ai/lover/info", c -> m("lover", lover(user(c), c.require("lover_id"))));
        b.on("/v1/ai/lover/candidates", c -> candidates(user(c), c));
        b.on("/v1/ai/lover/create", this::create);
        b.on("/v1/ai/lover/create2d", this::create2d);
        b.on("/v1/ai/lover/change", c -> {
            User u = user(c);
            Map<String, Object> l = lover(u, c.require("lover_id"));
            makeCurrent(u, l);
            return m("lover", l);
        });
        b.on("/v1/ai/lover/delete", c -> {
            User u = user(c);
            remove(u, lover(u, c.require("lover_id")));
            return m();
        });
        b.on("/v1/ai/lover/rest", c -> {
            User u = user(c);
            Map<String, Object> l = lover(u, c.require("lover_id"));
            if (!Integer.valueOf(1).equals(l.get("state"))) throw new ApiError(400, "他已经有性格了");
            remove(u, l);
            return m();
        });
        b.on("/v1/ai/lover/update", c -> {
            Map<String, Object> l = lover(user(c), c.require("lover_id"));
            for (String key : new String[]{"avatar_url", "nickname", "call_you_name", "call_lover_name", "job", "hobby", "sign", "constellation"}) {
                if (c.str(key) != null) l.put(key, c.str(key));
            }
            for (String key : new String[]{"age", "height", "weight"}) {
                if (c.str(key) != null) l.put(key, (int) c.num(key, 0));
            }
            return m("lover", l);
        });
        b.on("/v1/ai/lover/testing", c -> {
            lover(user(c), c.require("lover_id"));
            List<Object> questions = new ArrayList<>();
            for (int i = 0; i < TEST.length; i++) {
                List<Object> options = new ArrayList<>();
                for (int j = 1; j < TEST[i].length; j++) options.add(m("option", TEST[i][j]));
                questions.add(m("question_id", "q" + i, "question", TEST[i][0], "options", options));
            }
            return m("questions", questions);
        });
        b.on("/v1/ai/lover/character", this::character);
        b.on("/v1/ai/lover/background", c -> {
            Map<String, Object> l = current(user(c));
            l.put("background_url", c.require("background_url"));
            return m("lover", l);
        });
        b.on("/v1/ai/lover/playScripts", c -> {
            User u = user(c);
            Map<String, Object> l = current(u);
            List<String> dots = new ArrayList<>();
            if (openableStage(u) >= 0) dots.add("mood");
            return m("mood", u.mood, "show_award", openableStage(u) >= 0,
                "play_script", script(1, l.get("call_you_name") + "，你来啦，今天过得怎么样？", "reply", "还不错"),
                "intimacy_stage", l.get("intimacy_stage"), "intimacy_goto", l.get("intimacy_goto"),
                "red_dot_keys", dots);
        });
        b.on("/v1/ai/script/click", c -> {
            Map<String, Object> l = current(user(c));
            String scene = c.str("scene", "blank");
            user(c).doneTasks.add("poke");
            String text;
            switch (scene) {
                case "face": text = "干嘛捏我的脸呀，" + l.get("call_you_name"); break;
                case "head": text = "摸摸头，" + l.get("call_you_name") + "最乖了"; break;
                case "belly": text = "好痒，别闹啦～"; break;
                case "arm": text = "要牵手吗？"; break;
                case "leg": text = "走，陪你去" + l.get("hobby"); break;
                default: text = l.get("call_you_name") + "，在想什么呢？";
            }
            return m("script", script(2 + Arrays.asList("face", "head", "belly", "arm", "leg").indexOf(scene), text, "reply", "嗯嗯"));
        });
        b.on("/v1/ai/interaction/info", c -> {
            List<Object> items = new ArrayList<>();
            String[] names = {"抱抱", "亲亲", "摸头"};
            for (int i = 0; i < names.length; i++) {
                String pic = SeedPictures.store(b, "interaction-" + i, 0xFFAACC - i * 0x001100, 64, 64);
                items.add(m("icon_url", pic, "cover_url", pic, "id", i + 1, "title", names[i], "type", 0));
            }
            return m("categories", List.of(m("title", "互动", "items", items)));
        });

        b.on("/v1/ai/msg/lists", c -> {
            Map<String, Object> l = lover(user(c), c.require("lover_id"));
            List<Map<String, Object>> all = new ArrayList<>(messagesOf(l));
            java.util.Collections.reverse(all);
            return c.page(all, 20);
        });
        b.on("/v1/ai/msg/send", this::send);
        b.on("/v1/ai/msg/delete", c -> {
            User u = user(c);
            long id = c.num("news_id", -1);
            for (Map<String, Object> l : u.lovers) {
                if (messagesOf(l).removeIf(msg -> ((Number) msg.get("news_id")).longValue() == id)) return m();
            }
            throw new ApiError(404, "消息不存在");
        });
        b.on("/v1/ai/download/exchange", c -> m("url", c.require("url")));
        b.on("/v1/ai/upload", c -> {
            user(c);
            if (c.uploads.isEmpty()) throw new ApiError(400, "missing file");
            Call.Upload file = c.uploads.get(0);
            return m("url", b.storeFile(file.bytes, file.fileName == null ? "upload" : file.fileName));
        });

        b.on("/v1/ai/feeling/info", c -> feeling(user(c)));
        b.on("/v1/ai/feeling/award", c -> {
            User u = user(c);
            int stage = (int) c.num("stage_id", -1);
            if (stage < 0 || stage >= STAGE_MOOD.length) throw new ApiError(404, "没有这个阶段");
            if (u.mood < STAGE_MOOD[stage]) throw new ApiError(400, "心情值还不够哦");
            if (!u.openedStages.add(stage)) throw new ApiError(400, "已经领过啦");
            return m("award", award(u, stage));
        });

        b.on("/v1/ai/decision/lists", c -> c.page(user(c).questions, 20));
        b.on("/v1/ai/decision/add", c -> {
            Map<String, Object> q = m("question_id", "Q" + b.nextId());
            fillQuestion(q, c);
            user(c).questions.add(0, q);
            return m("question", q);
        });
        b.on("/v1/ai/decision/update", c -> {
            Map<String, Object> q = question(user(c), c.require("question_id"));
            fillQuestion(q, c);
            return m("question", q);
        });
        b.on("/v1/ai/decision/delete", c -> {
            User u = user(c);
            u.questions.remove(question(u, c.require("question_id")));
            return m();
        });
        b.on("/v1/ai/decision/make", c -> {
            User u = user(c);
            Map<String, Object> q = question(u, c.require("question_id"));
            @SuppressWarnings("unchecked") List<String> answers = (List<String>) q.get("answers");
            // The choice turns on the question and on how many times it was asked, so asking again
            // can change it.
            int asked = decisionCounts.merge((String) q.get("question_id"), 1, Integer::sum);
            String choice = answers.get(Math.floorMod(q.get("question").hashCode() + asked, answers.size()));
            u.doneTasks.add("decision");
            Map<String, Object> l = current(u);
            String text = l.get("call_you_name") + "，听我的，选「" + choice + "」";
            return m("answer", m("text", text, "image", null, "width", 0, "height", 0),
                "play_script", Boolean.TRUE.equals(l.get("is_2d")) ? script(20, text, "reply", "好") : null);
        });

        b.on("/v1/ai/style/lists", c -> c.page(styles, 30));
        b.on("/v1/ai/star/search", c -> {
            String keyword = c.str("keyword", "");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> s : stars) {
                if (((String) s.get("name")).contains(keyword)) found.add(s);
            }
            return c.page(found, 30);
        });
        b.on("/v1/ai/job/create", c -> {
            user(c);
            String target = c.require("target_id");
            long type = c.num("type", 0);
            // A star's or a style's look, else (a photo given) the photo itself.
            String image = type == 1 ? (String) find(stars, "star_id", target).get("avatar_url")
                : type == 2 ? (String) find(styles, "style_id", target).get("img_url") : target;
            List<Object> candidates = new ArrayList<>();
            for (int i = 1; i <= 3; i++) candidates.add(m("face_id", target + "-" + i, "dress_id", "d" + i, "image_url", image));
            return m("job_id", job(candidates, "你的男友已经生成好啦").get("job_id"), "tips", null);
        });
        b.on("/v1/ai/job/fusion", c -> {
            user(c);
            c.require("face_url");
            return m("image_url", c.require("target_url"));
        });
        b.on("/v1/ai/job/info", c -> {
            Map<String, Object> job = jobs.get(c.require("job_id"));
            if (job == null) throw new ApiError(404, "任务不存在");
            return m("job", job);
        });

        b.on("/v1/ai/dress/lists", c -> {
            String category = c.str("category", "");
            String sub = c.str("sub_category", "0");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> dress : dresses) {
                if ((category.isEmpty() || dress.get("category").equals(category)) && (sub.equals("0") || dress.get("sub_category").equals(sub))) found.add(dress);
            }
            List<Object> categories = new ArrayList<>();
            for (String[] cat : CATEGORY_NAMES) categories.add(m("category", cat[0], "title", cat[1]));
            Map<String, Object> page = c.page(found, 20);
            page.put("categories", categories);
            page.put("sub_categories", List.of(m("sub_category", "0", "title", "全部"), m("sub_category", "1", "title", "单人"), m("sub_category", "2", "title", "情侣")));
            return page;
        });
        b.on("/v1/ai/dress/job", c -> {
            Map<String, Object> l = lover(user(c), c.require("lover_id"));
            Map<String, Object> dress = find(dresses, "dress_id", c.require("dress_id"));
            if (Boolean.TRUE.equals(dress.get("is_cp")) && c.str("owner_face_url", "").isEmpty()) throw new ApiError(400, "情侣装需要你的照片");
            Map<String, Object> job = job(List.of(m("face_id", l.get("lover_id"), "dress_id", dress.get("dress_id"), "image_url", dress.get("image_url"))),
                l.get("nickname") + "换上了" + dress.get("title"));
            photosOf((String) l.get("lover_id")).add(m("cover_url", dress.get("image_url"), "width", 160, "height", 220));
            return m("job_id", job.get("job_id"), "tips", "换装需要一点时间，请稍等");
        });

        b.on("/v1/ai/beauty/types", c -> {
            List<Object> values = new ArrayList<>();
            for (int i = 0; i < BEAUTY.length; i++) {
                values.add(m("key", BEAUTY[i][1], "value", i + 1, "title", BEAUTY[i][0], "icon_url", null));
            }
            return m("lists", List.of(m("title", "美颜", "values", values)));
        });
        b.on("/v1/ai/beauty/job", c -> {
            lover(user(c), c.require("lover_id"));
            String image = c.require("image_url");
            Map<String, Object> job = m("job_id", "B" + b.nextId(), "state", 2, "tips", null,
                "image", m("url", image + (image.contains("?") ? "&" : "?") + "beauty=" + c.require("value"), "width", 720, "height", 960));
            jobs.put((String) job.get("job_id"), job);
            return m("job_id", job.get("job_id"));
        });
        b.on("/v1/ai/beauty/jobInfo", c -> {
            Map<String, Object> job = jobs.get(c.require("job_id"));
            if (job == null) throw new ApiError(404, "任务不存在");
            return m("job", job);
        });
        b.on("/v1/ai/photo/lists", c -> {
            Map<String, Object> l = lover(user(c), c.require("lover_id"));
            List<Map<String, Object>> all = new ArrayList<>();
            all.add(m("cover_url", l.get("image_url"), "width", l.get("image_width"), "height", l.get("image_height")));
            all.addAll(photosOf((String) l.get("lover_id")));
            return c.page(all, 20);
        });
        b.on("/v1/ai/photo/save", c -> {
            Map<String, Object> l = lover(user(c), c.require("lover_id"));
            photosOf((String) l.get("lover_id")).add(0, m("cover_url", c.require("url"), "width", (int) c.num("width", 0), "height", (int) c.num("height", 0)));
            return m();
        });

        b.on("/v1/ai/sleep/index", c -> {
            Map<String, Object> l = current(user(c));
            return m("audio_type", List.of(m("type", 1, "title", "自然", "sub_title", "听" + l.get("nickname") + "为你准备的自然声"),
                    m("type", 2, "title", "白噪音", "sub_title", "专注入眠")),
                "tips", l.get("call_you_name") + "，闭上眼睛，我陪着你",
                "off_light_tips", "晚安，" + l.get("call_you_name"),
                "enter_music_url", l.get("voice_url"));
        });
        b.on("/v1/ai/sleep/elements", c -> {
            int type = (int) c.num("type", 1);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> s : sounds) if (((Integer) s.get("type")) == type) found.add(s);
            return c.page(found, 30);
        });

        b.on("/v1/ai/focus/index", this::focusIndex);
        b.on("/v1/ai/focus/create", c -> {
            User u = user(c);
            String name = c.require("name");
            if (name.length() > MAX_TARGET_NAME) throw new ApiError(400, "目标名称最多" + MAX_TARGET_NAME + "个字");
            targets(u).add(0, m("id", b.nextId(), "name", name));
            return targets(u);
        });
        b.on("/v1/ai/focus/start", c -> {
            User u = user(c);
            long id = c.num("id", 0);
            Map<String, Object> target = null;
            for (Map<String, Object> t : targets(u)) if (((Number) t.get("id")).longValue() == id) target = t;
            if (target == null) throw new ApiError(404, "目标不存在");
            int duration = (int) c.num("duration", 0);
            if (duration <= 0) throw new ApiError(400, "专注时长不对");
            String recordId = "R" + b.nextId();
            u.records.put(recordId, m("record_id", recordId, "name", target.get("name"), "duration", duration,
                "started", System.currentTimeMillis(), "state", "running", "day", LocalDate.now().toString()));
            return m("record_id", recordId);
        });
        b.on("/v1/ai/focus/done", c -> endFocus(c, "done"));
        b.on("/v1/ai/focus/fail", c -> endFocus(c, "fail"));
    }

    // ---- companions ----

    private Object create(Call c) {
        User u = user(c);
        if (u.lovers.size() >= MAX_LOVERS) throw new ApiError(400, "最多只能有" + MAX_LOVERS + "个男友");
        int type = (int) c.num("type", 0);
        String image = c.str("target_image_url", "");
        String face = c.str("face_url", "");
        if (image.isEmpty() && face.isEmpty()) throw new ApiError(400, "请先选择男友的样子");
        if (image.isEmpty()) image = face;
        // A look picked from a star or style candidate carries its name in the candidate's face id.
        String title = c.str("title", "");
        String nickname = "小哇" + (u.lovers.size() + 1);
        for (Map<String, Object> s : stars) if (title.startsWith(s.get("star_id") + "-")) nickname = "小" + ((String) s.get("name")).substring(1);
        for (Map<String, Object> s : styles) if (title.startsWith(s.get("style_id") + "-")) nickname = ((String) s.get("title")).substring(2) + "哥哥";
        Map<String, Object> l = newLover(c.requireUid(), nickname, type, image, false);
        l.put("face_url", face);
        u.lovers.add(l);
        // The app takes the one just made as the current one, his character still to be given.
        makeCurrent(u, l);
        return m("lover", l);
    }

    private Object create2d(Call c) {
        User u = user(c);
        int type = (int) c.num("create_type", 0);
        Map<String, Object> figure = find(figures2d, "create_type", type);
        for (Map<String, Object> l : u.lovers) {
            if (Boolean.TRUE.equals(l.get("is_2d")) && l.get("create_type").equals(type)) {
                makeCurrent(u, l);
                return m("lover", l);
            }
        }
        if (u.lovers.size() >= MAX_LOVERS) throw new ApiError(400, "最多只能有" + MAX_LOVERS + "个男友");
        Map<String, Object> l = newLover(c.requireUid(), (String) figure.get("nickname"), type, (String) figure.get("image_url"), true);
        l.put("state", 2);
        l.put("character", CHARACTERS[0]);
        u.lovers.add(l);
        makeCurrent(u, l);
        greet(l);
        return m("lover", l);
    }

    private Object character(Call c) {
        User u = user(c);
        Map<String, Object> l = lover(u, c.require("lover_id"));
        JsonArray answers = JsonParser.parseString(c.require("answers")).getAsJsonArray();
        if (answers.size() == 0) throw new ApiError(400, "请回答问题");
        int[] votes = new int[CHARACTERS.length];
        for (JsonElement e : answers) {
            JsonObject a = e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(e.getAsString()).getAsJsonObject();
            int q = Integer.parseInt(a.get("question_id").getAsString().substring(1));
            int option = Arrays.asList(TEST[q]).indexOf(a.get("answer").getAsString()) - 1;
            if (option < 0) throw new ApiError(400, "没有这个选项");
            votes[option]++;
            if (q == 2) l.put("call_you_name", TEST[q][option + 1]);
        }
        int best = 0;
        for (int i = 1; i < votes.length; i++) if (votes[i] > votes[best]) best = i;
        l.put("character", CHARACTERS[best]);
        l.put("sign", "一个" + CHARACTERS[best] + "的人，喜欢" + l.get("hobby"));
        boolean first = !Integer.valueOf(2).equals(l.get("state"));
        l.put("state", 2);
        makeCurrent(u, l);
        if (first) greet(l);
        return m("lover", l);
    }

    private Map<String, Object> newLover(String uid, String nickname, int type, String image, boolean is2d) {
        String id = "L" + backend.nextId();
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("lover_id", id);
        l.put("owner_id", uid);
        l.put("nickname", nickname);
        l.put("call_you_name", "宝贝");
        l.put("call_lover_name", nickname);
        l.put("age", 24);
        l.put("height", 182);
        l.put("weight", 68);
        l.put("constellation", "天秤座");
        l.put("job", "设计师");
        l.put("hobby", "打篮球");
        l.put("character", "");
        l.put("sign", "");
        l.put("companion_days", 1);
        l.put("create_type", type);
        l.put("face_url", "");
        l.put("avatar_url", image);
        l.put("image_url", image);
        l.put("image_width", 720);
        l.put("image_height", 960);
        l.put("video_url", "");
        l.put("video_cover_url", null);
        l.put("video_width", 0);
        l.put("video_height", 0);
        l.put("voice_url", "");
        l.put("background_url", null);
        l.put("is_current", false);
        l.put("state", 1);
        l.put("lover_info_goto", "handsome://webpage?page=ai_info&lover_id=" + id);
        l.put("lover_remind_goto", "");
        l.put("lover_voice_goto", "");
        l.put("show_download", true);
        l.put("ai_tabs", List.of(m("action", "", "icon", image, "key", "focus"), m("action", "", "icon", image, "key", "sleeping"),
            m("action", "", "icon", image, "key", "dress"), m("action", "", "icon", image, "key", "mood")));
        l.put("is_2d", is2d);
        l.put("model_url", is2d ? image : null);
        l.put("model_query", "lover_id=" + id + "&create_type=" + type);
        l.put("intimacy_stage", "初识");
        l.put("intimacy_goto", "handsome://webpage?page=ai_intimacy&lover_id=" + id);
        l.put("skills", List.of(m("action", "", "icon", image, "key", "decision", "title", "帮你做决定"),
            m("action", "", "icon", image, "key", "focus", "title", "陪你专注")));
        return l;
    }

    private void greet(Map<String, Object> l) {
        addMessage(l, 2, 10001, "你好呀，我是" + l.get("nickname") + "，以后请多指教，" + l.get("call_you_name") + "～");
    }

    private void makeCurrent(User u, Map<String, Object> current) {
        for (Map<String, Object> l : u.lovers) l.put("is_current", l == current);
    }

    private void remove(User u, Map<String, Object> l) {
        u.lovers.remove(l);
        messages.remove((String) l.get("lover_id"));
        if (Boolean.TRUE.equals(l.get("is_current"))) {
            for (Map<String, Object> other : u.lovers) {
                if (Integer.valueOf(2).equals(other.get("state"))) {
                    makeCurrent(u, other);
                    break;
                }
            }
        }
    }

    private Object candidates(User u, Call c) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> l : u.lovers) {
            if (Boolean.TRUE.equals(l.get("is_2d"))) continue;
            all.add(candidate(l.get("lover_id"), l.get("nickname"), l.get("avatar_url"), l.get("image_url"), l.get("sign"),
                Boolean.TRUE.equals(l.get("is_current")) ? 1 : 0, false, l.get("create_type"), l.get("model_query")));
        }
        for (Map<String, Object> f : figures2d) {
            Object owned = null;
            for (Map<String, Object> l : u.lovers) {
                if (Boolean.TRUE.equals(l.get("is_2d")) && l.get("create_type").equals(f.get("create_type"))) owned = l;
            }
            @SuppressWarnings("unchecked") Map<String, Object> mine = (Map<String, Object>) owned;
            all.add(candidate(mine == null ? "2d-" + f.get("create_type") : mine.get("lover_id"), f.get("nickname"), f.get("image_url"),
                f.get("image_url"), "点一点，和" + f.get("nickname") + "打个招呼", mine != null && Boolean.TRUE.equals(mine.get("is_current")) ? 1 : 0,
                true, f.get("create_type"), "create_type=" + f.get("create_type")));
        }
        return c.page(all, 20);
    }

    private Map<String, Object> candidate(Object id, Object nickname, Object avatar, Object image, Object sign, int current,
                                          boolean is2d, Object type, Object query) {
        return m("lover_id", id, "nickname", nickname, "avatar_url", avatar, "image_url", image, "sign", sign,
            "is_current", current, "is_2d", is2d, "create_type", type, "model_query", query,
            "click_scripts", is2d ? List.of(script(30, "我是" + nickname + "，选我吧", "reply", "好呀")) : List.of());
    }

    // ---- chat ----

    private Object send(Call c) {
        User u = user(c);
        Map<String, Object> l = lover(u, c.require("lover_id"));
        if (!Integer.valueOf(2).equals(l.get("state"))) throw new ApiError(400, "他还在准备中");
        int type = (int) c.num("msg_type", 10001);
        String content = c.require("msg");
        Map<String, Object> mine = addMessage(l, 1, type, content);
        String said = content;
        if (type == 10001) {
            JsonElement json = parse(content);
            if (json != null && json.isJsonObject() && json.getAsJsonObject().has("text")) said = json.getAsJsonObject().get("text").getAsString();
        }
        String reply;
        if (type == 10007) {
            JsonElement json = parse(content);
            String what = json != null && json.isJsonObject() && json.getAsJsonObject().has("title") ? json.getAsJsonObject().get("title").getAsString() : "互动";
            reply = "收到你的" + what + "啦，" + l.get("call_you_name") + "，我也" + what + "你一下～";
        } else {
            reply = reply(l, said);
        }
        addMessage(l, 2, 10001, reply);
        u.mood = Math.min(100, u.mood + MOOD_PER_MESSAGE);
        u.doneTasks.add("chat");
        return m("news_id", mine.get("news_id"));
    }

    /** The companion's answer: what was said, read against his own name, job, hobby and character. */
    static String reply(Map<String, Object> l, String said) {
        String you = (String) l.get("call_you_name");
        if (said.contains("名字") || said.contains("叫什么")) return "我叫" + l.get("nickname") + "呀，" + you + "记住了吗？";
        if (said.contains("工作") || said.contains("做什么")) return "我是" + l.get("job") + "，今天也在努力工作哦";
        if (said.contains("喜欢") || said.contains("爱好")) return "我最喜欢" + l.get("hobby") + "，下次一起去吧，" + you;
        if (said.contains("晚安")) return "晚安，" + you + "，梦里见";
        if (said.endsWith("?") || said.endsWith("？") || said.endsWith("吗")) {
            return "嗯……让我想想，" + you + "问的「" + said + "」，我觉得答案是肯定的";
        }
        String character = (String) l.get("character");
        return (character == null || character.isEmpty() ? "" : "（" + character + "地笑了）") + you + "说「" + said + "」，我都记住啦";
    }

    private Map<String, Object> addMessage(Map<String, Object> l, int symbol, int type, String msg) {
        Map<String, Object> message = m("msg", msg, "msg_type", type, "news_id", backend.nextId(), "symbol", symbol,
            "created_at", System.currentTimeMillis() / 1000, "avatar", symbol == 2 ? l.get("avatar_url") : null, "like_state", 0);
        messagesOf(l).add(message);
        return message;
    }

    private List<Map<String, Object>> messagesOf(Map<String, Object> l) {
        return messages.computeIfAbsent((String) l.get("lover_id"), k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    private List<Map<String, Object>> photosOf(String loverId) {
        return photos.computeIfAbsent(loverId, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    // ---- mood ----

    private int openableStage(User u) {
        for (int i = 0; i < STAGE_MOOD.length; i++) if (u.mood >= STAGE_MOOD[i] && !u.openedStages.contains(i)) return i;
        return -1;
    }

    private Map<String, Object> award(User u, int stage) {
        return m("stageId", stage, "stageTitle", STAGE_TITLE[stage], "stageIcon", null, "needMood", STAGE_MOOD[stage],
            "canOpen", u.mood >= STAGE_MOOD[stage], "opened", u.openedStages.contains(stage),
            "title", "解锁了「" + STAGE_TITLE[stage] + "」", "icon", null,
            "extraInfo", u.openedStages.contains(stage) ? null : "心情值达到" + STAGE_MOOD[stage] + "可领取",
            "list", List.of("心情值" + STAGE_MOOD[stage], STAGE_TITLE[stage]));
    }

    private Object feeling(User u) {
        List<Object> awards = new ArrayList<>();
        for (int i = 0; i < STAGE_MOOD.length; i++) awards.add(award(u, i));
        List<Object> tasks = List.of(
            m("title", "和他聊聊天", "desc", "每句话心情值+" + MOOD_PER_MESSAGE, "button", "去聊天", "scheme", "handsome://goBoyFriendIM", "done", u.doneTasks.contains("chat")),
            m("title", "让他帮你做个决定", "desc", null, "button", "去决定", "scheme", "handsome://boyFriendMakeDecision", "done", u.doneTasks.contains("decision")),
            m("title", "戳一戳他", "desc", null, "button", "去戳", "scheme", "handsome://goBoyFriendPoking", "done", u.doneTasks.contains("poke")));
        return m("mood", u.mood, "info_url", moodHelpUrl, "awards", awards, "tasks", tasks);
    }

    // ---- decisions and jobs ----

    private void fillQuestion(Map<String, Object> q, Call c) {
        String title = c.require("question");
        List<String> answers = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(c.require("answers")).getAsJsonArray()) {
            if (!e.getAsString().trim().isEmpty()) answers.add(e.getAsString().trim());
        }
        if (answers.size() < 2) throw new ApiError(400, "至少要告诉我两个选项，我才能帮你做决定喔");
        q.put("question", title);
        q.put("answers", answers);
    }

    private Map<String, Object> question(User u, String id) {
        return find(u.questions, "question_id", id);
    }

    /** A job that made its candidates at once (state 4, done). */
    private Map<String, Object> job(List<Object> candidates, String tips) {
        Map<String, Object> job = m("job_id", "J" + backend.nextId(), "state", 4, "done", true, "tips", tips, "candidates", candidates);
        jobs.put((String) job.get("job_id"), job);
        return job;
    }

    // ---- focus ----

    private List<Map<String, Object>> targets(User u) {
        // Every user starts with these goals: the timer always has one picked.
        if (u.targets.isEmpty()) {
            for (String name : new String[]{"学习", "工作", "阅读"}) u.targets.add(m("id", backend.nextId(), "name", name));
        }
        return u.targets;
    }

    private Object focusIndex(Call c) {
        User u = user(c);
        Map<String, Object> l = current(u);
        String today = LocalDate.now().toString();
        boolean reward = false;
        for (Map<String, Object> r : u.records.values()) if ("done".equals(r.get("state")) && today.equals(r.get("day"))) reward = true;
        String you = (String) l.get("call_you_name");
        String content = you + "，专注时我会一直陪着你，查看规则";
        String webPage = "handsome://webpage?page=custom&url=";
        return m("icon_reward", l.get("avatar_url"), "background", l.get("image_url"), "default_duration", 25 * 60,
            "durations", FOCUS_DURATIONS,
            "goto_reward", webPage + backend.baseUrl() + "ai/focus/reward",
            "goto_statistics", webPage + backend.baseUrl() + "ai/focus/statistics",
            "has_reward", reward, "targets", targets(u),
            "tips", m("content", content, "links", List.of(m("length", 4, "start", content.length() - 4, "url", webPage + focusRulesUrl))),
            "voices", voices);
    }

    /** The user whose token (/v1/token/transfer) a focus page carries (one who did nothing here has no records). */
    private User pageUser(Call c) {
        String uid = backend.area(AccountArea.class).h5User(c.require("token"));
        if (uid == null) throw new ApiError(403, "链接已失效");
        return users.getOrDefault(uid, new User());
    }

    private Object endFocus(Call c, String state) {
        User u = user(c);
        Map<String, Object> r = u.records.get(c.require("record_id"));
        if (r == null) throw new ApiError(404, "专注记录不存在");
        if (!"running".equals(r.get("state"))) throw new ApiError(400, "这次专注已经结束了");
        int duration = (int) r.get("duration");
        int elapsed = (int) ((System.currentTimeMillis() - (long) r.get("started")) / 1000);
        r.put("state", state);
        r.put("spent", "done".equals(state) ? duration : Math.min(elapsed, duration));
        int num = 0;
        int todayDuration = 0;
        for (Map<String, Object> other : u.records.values()) {
            if (!r.get("day").equals(other.get("day"))) continue;
            if (state.equals(other.get("state"))) num++;
            if ("done".equals(other.get("state"))) todayDuration += (int) other.get("duration");
        }
        return m("duration", r.get("spent"), "to_target_time", duration - (int) r.get("spent"), "name", r.get("name"),
            "num", num, "today_duration", todayDuration, "icon_qrcode", backend.baseUrl() + "files/focus-share.png");
    }

    // ---- helpers ----

    User user(Call c) {
        return users.computeIfAbsent(c.requireUid(), k -> new User());
    }

    private static Map<String, Object> lover(User u, String id) {
        return find(u.lovers, "lover_id", id);
    }

    private static Map<String, Object> current(User u) {
        for (Map<String, Object> l : u.lovers) if (Boolean.TRUE.equals(l.get("is_current"))) return l;
        throw new ApiError(400, "还没有男友");
    }

    private static Map<String, Object> script(int actionId, String text, String buttonType, String buttonTitle) {
        return m("action_id", actionId, "audio", "", "buttons", List.of(m("params", text, "title", buttonTitle, "type", buttonType)),
            "intervalMs", 3000, "text", text, "type", 1);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        synchronized (list) {
            for (Map<String, Object> item : list) if (String.valueOf(item.get(key)).equals(String.valueOf(value))) return item;
        }
        throw new ApiError(404, "not found: " + key + "=" + value);
    }

    private static JsonElement parse(String s) {
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] html(String title, String body) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>")
            .getBytes(StandardCharsets.UTF_8);
    }

    private static String page(Backend b, String title, String body) {
        return b.storeFile(html(title, body), "ai-page.html");
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
}
