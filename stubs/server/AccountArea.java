/*
 * Serves the account routes that register binds on the Backend, keeping all state in memory: users
 * by uid, with byPhone, byWeixin and byQq mapping each identity to its uid. A login finds the uid
 * through that index or creates a user, then opens a session for it. A phone held by another
 * account makes bindPhone throw EC_PHONE_TAKEN with a ticket token, which confirmInfo describes
 * and forceBind, given the confirm text, uses to move the phone. A phone change needs
 * verifyOldPhone's token before exchangePhone. Deregistered users stay stored with gone set, so
 * exists and me refuse them.
 */
package server;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Accounts: SMS codes, the logins (phone and code, WeChat code, QQ openid, carrier one-key token),
 * user info, bindings of phone, WeChat and QQ, profile edits, logout, deregistration and the block
 * list. The code an SMS would carry is random and written to the log ("sms <number> <type> code
 * <code>"). Sign-in stand-ins hand the app a WeChat code "<openid>.<nonce>" and a carrier token
 * "<number>.<nonce>"; this area reads the WeChat user and the phone number from them, as the real
 * server learns them from WeChat and the carrier.
 *
 * Other areas read users through user(viewer, uid), brief(uid), exists(uid) and blocked(uid, other),
 * and add fields they keep (fans_num, relationship, ...) to every profile with field(name, value).
 */
public final class AccountArea implements Backend.Area {
    /** Wrong or stale SMS code. */
    static final int EC_CODE = 1001;
    /** The phone number belongs to another account: data carries a token for confirmInfo. */
    static final int EC_PHONE_TAKEN = 900003;
    private static final long CODE_LIFETIME_MS = 5 * 60_000;

    private static final class User {
        final String uid;
        final long joined = System.currentTimeMillis();
        String name, avatar = "", background = "", birthday = "", sign = "";
        String country = "", province = "", city = "", isoCountryCode = "";
        int gender, showGender, showBirthday, showAddress;
        String phone, weixin, qq;
        boolean gone;

        User(String uid) {
            this.uid = uid;
            this.name = "用户" + uid;
        }
    }

    private static final class Code {
        final String code;
        final long until;

        Code(String code, long until) {
            this.code = code;
            this.until = until;
        }
    }

    /** A pending change: the phone that another account holds, and who asked for it. */
    private static final class Ticket {
        final String uid, phone, holder;

        Ticket(String uid, String phone, String holder) {
            this.uid = uid;
            this.phone = phone;
            this.holder = holder;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> byPhone = new ConcurrentHashMap<>();
    private final Map<String, String> byWeixin = new ConcurrentHashMap<>();
    private final Map<String, String> byQq = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Set<String> usedGrants = ConcurrentHashMap.newKeySet();
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    private final Map<String, String> exchangeTokens = new ConcurrentHashMap<>();
    private final Map<String, String> h5Tokens = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> blocks = new ConcurrentHashMap<>();
    private final Map<String, BiFunction<String, String, Object>> fields = new ConcurrentHashMap<>();
    private Backend backend;

    /** Turns an uploaded media uuid into its URL; the media area sets it. */
    public volatile Function<String, String> mediaUrl = Function.identity();

    @Override
    public void register(Backend b) {
        backend = b;
        b.on("/v1/user/sendVerifyCode", this::sendCode);
        b.on("/v1/user/loginPhone", c -> {
            String phone = phone(c);
            checkCode(phone, c.require("code"));
            return login(c, userByPhone(phone));
        });
        b.on("/v1/user/loginWeixin", c -> {
            String openid = weixinUser(c.require("code"));
            return login(c, userByGrant(byWeixin, openid, u -> u.weixin = openid));
        });
        b.on("/v1/user/loginQQ", c -> {
            c.require("access_token");
            String openid = c.require("openid");
            return login(c, userByGrant(byQq, openid, u -> u.qq = openid));
        });
        b.on("/v1/user/loginOneClick", c -> login(c, userByPhone(carrierPhone(c))));
        b.on("/v1/user/info", c -> result(c, find(c.require("remote_id"))));
        b.on("/v1/user/infos", c -> {
            List<Object> list = new ArrayList<>();
            for (String uid : c.require("remote_ids").split(",")) {
                if (exists(uid.trim())) list.add(brief(uid.trim()));
            }
            return Map.of("users", list);
        });
        b.on("/v1/user/update", this::update);
        b.on("/v1/user/background", c -> {
            me(c).background = mediaUrl.apply(c.require("background"));
            return null;
        });
        b.on("/v1/user/logout", c -> {
            backend.closeSession(c.session);
            return null;
        });
        b.on("/v1/token/transfer", this::transfer);
        b.on("/h5/unregister", c -> {
            String uid = h5Tokens.remove(c.require("token"));
            if (uid == null || !exists(uid)) throw new ApiError(403, "链接已失效");
            deregister(users.get(uid));
            return null;
        });
        b.on("/v1/user/setting/binds", c -> Map.of("binds", binds(me(c))));
        b.on("/v1/user/setting/bindPhone", c -> bindPhone(me(c), phone(c), c.require("code")));
        b.on("/v1/user/setting/bindPhoneOneClick", c -> bindPhone(me(c), carrierPhone(c), null));
        b.on("/v1/user/setting/bindWeixin", c -> bindGrant(me(c), byWeixin, weixinUser(c.require("code")), "微信"));
        b.on("/v1/user/setting/bindQQ", c -> {
            c.require("access_token");
            return bindGrant(me(c), byQq, c.require("openid"), "QQ");
        });
        b.on("/v1/user/setting/unbindWeixin", c -> unbindGrant(me(c), byWeixin, "微信"));
        b.on("/v1/user/setting/unbindQQ", c -> unbindGrant(me(c), byQq, "QQ"));
        b.on("/v1/user/setting/verifyOldPhone", c -> {
            User u = me(c);
            if (u.phone == null) throw new ApiError(1008, "还没有绑定手机号");
            checkCode(u.phone, c.require("code"));
            String token = token();
            exchangeTokens.put(token, u.uid);
            return Map.of("token", token);
        });
        b.on("/v1/user/setting/exchangePhone", c -> {
            User u = me(c);
            if (!u.uid.equals(exchangeTokens.get(c.require("token")))) throw new ApiError(1009, "请先验证原手机号");
            Object answer = bindPhone(u, phone(c), c.require("code"));
            exchangeTokens.remove(c.require("token"));
            return answer;
        });
        b.on("/v1/user/setting/confirmInfo", c -> confirmInfo(me(c), c.require("token")));
        b.on("/v1/user/setting/forceBindPhone", c -> forceBind(me(c), c.require("token"), c.str("confirm", "")));
        b.on("/v1/user/relation/blockLists", c -> {
            List<Object> list = new ArrayList<>();
            for (String uid : blocks.getOrDefault(me(c).uid, Set.of())) {
                if (exists(uid)) list.add(brief(uid));
            }
            return c.page(list, 20);
        });
        b.on("/v1/user/relation/block", c -> {
            String other = find(c.require("remote_id")).uid;
            if (other.equals(me(c).uid)) throw new ApiError(1010, "不能拉黑自己");
            blocks.computeIfAbsent(me(c).uid, k -> new LinkedHashSet<>()).add(other);
            return null;
        });
        b.on("/v1/user/relation/unBlock", c -> {
            Set<String> mine = blocks.get(me(c).uid);
            if (mine == null || !mine.remove(c.require("remote_id"))) throw new ApiError(1011, "该用户不在黑名单中");
            return null;
        });
    }

    // ---- the API other areas use

    /** Adds a field to every profile; value gets the viewer's uid (or null) and the user's. */
    public void field(String name, BiFunction<String, String, Object> value) {
        fields.put(name, value);
    }

    public boolean exists(String uid) {
        User u = uid == null ? null : users.get(uid);
        return u != null && !u.gone;
    }

    public Set<String> uids() { return users.keySet(); }

    /** Whether uid has blocked other. */
    public boolean blocked(String uid, String other) {
        return blocks.getOrDefault(uid, Set.of()).contains(other);
    }

    /** A user's profile as the app's UserLiteModel reads it, seen by viewer (may be null). */
    public Map<String, Object> user(String viewer, String uid) {
        User u = users.get(uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        m.put("name", u.name);
        m.put("avatar", u.avatar);
        m.put("avatar_thumb", u.avatar);
        m.put("gender", u.gender);
        m.put("age", age(u.birthday));
        m.put("birthday", u.birthday);
        m.put("sign", u.sign);
        m.put("country", u.country);
        m.put("province", u.province);
        m.put("city", u.city);
        m.put("ios_country_code", u.isoCountryCode);
        m.put("background", u.background);
        m.put("is_bind_phone", u.phone != null);
        m.put("show", show(u));
        fields.forEach((name, value) -> m.put(name, value.apply(viewer, uid)));
        return m;
    }

    /** The short form lists use: uid, nickname, avatar. */
    public Map<String, Object> brief(String uid) {
        User u = users.get(uid);
        return Map.of("uid", u.uid, "nickname", u.name, "avatar", u.avatar);
    }

    // ---- codes

    private Object sendCode(Call c) {
        String type = c.str("type", "login");
        // A change of phone is confirmed on the phone the account has, whatever number is shown.
        String phone = type.equals("exchange") ? me(c).phone : phone(c);
        if (phone == null) throw new ApiError(1008, "还没有绑定手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        backend.log("sms " + phone + " " + type + " code " + code);
        return null;
    }

    /** The latest code sent to the phone, whatever it was asked for; it works once. */
    private void checkCode(String phone, String code) {
        Code sent = codes.get(phone);
        if (sent == null || !sent.code.equals(code)) throw new ApiError(EC_CODE, "验证码错误");
        codes.remove(phone);
        if (sent.until < System.currentTimeMillis()) throw new ApiError(EC_CODE, "验证码已过期，请重新获取");
    }

    /** The full number, "+86" and the digits, from the mobile and country_code fields. */
    private static String phone(Call c) {
        String cc = c.str("country_code", "+86");
        String mobile = c.require("mobile").trim();
        if (!mobile.matches("\\d{5,15}") || cc.equals("+86") && !mobile.matches("1\\d{10}")) {
            throw new ApiError(1002, "请输入正确的手机号");
        }
        return cc + mobile;
    }

    private static String carrierPhone(Call c) {
        String token = c.str("token", c.str("auth_code"));
        if (token == null || !token.matches("\\d{11}\\..+")) throw new ApiError(1003, "一键登录失败，请使用验证码登录");
        return "+86" + token.substring(0, 11);
    }

    private String weixinUser(String code) {
        int dot = code.indexOf('.');
        if (dot <= 0 || !usedGrants.add(code)) throw new ApiError(1003, "微信授权已失效，请重试");
        return code.substring(0, dot);
    }

    // ---- logins

    private Object login(Call c, User u) {
        String session = backend.openSession(u.uid);
        Map<String, Object> r = result(u.uid, u.uid);
        r.put("session", session);
        return r;
    }

    /** The user with this phone, or a new one. */
    private User userByPhone(String phone) {
        return userByGrant(byPhone, phone, u -> u.phone = phone);
    }

    private User userByGrant(Map<String, String> index, String id, Consumer<User> bind) {
        String uid = index.get(id);
        if (uid != null) return users.get(uid);
        User u = new User(String.valueOf(backend.nextId()));
        bind.accept(u);
        users.put(u.uid, u);
        index.put(id, u.uid);
        return u;
    }

    private Map<String, Object> result(String viewer, String uid) {
        Map<String, Object> profile = user(viewer, uid);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("profile", profile);
        r.put("session", "");
        for (String k : new String[]{"fans_num", "collected_num", "collect_num", "follows_num", "is_bind_phone", "show"}) {
            r.put(k, profile.getOrDefault(k, 0));
        }
        return r;
    }

    private Map<String, Object> result(Call c, User u) {
        Map<String, Object> r = result(c.uid(), u.uid);
        if (u.uid.equals(c.uid())) r.put("session", c.session);
        return r;
    }

    // ---- profile

    private Object update(Call c) {
        User u = me(c);
        Map<String, String> p = c.params;
        if (p.containsKey("nickname")) {
            String name = p.get("nickname").trim();
            if (name.isEmpty()) throw new ApiError(1005, "昵称不能为空");
            if (name.length() > 20) throw new ApiError(1005, "昵称最多20个字");
            u.name = name;
        }
        if (p.containsKey("sign")) {
            if (p.get("sign").length() > 100) throw new ApiError(1005, "简介最多100个字");
            u.sign = p.get("sign");
        }
        if (p.containsKey("birthday") && age(p.get("birthday")) < 0) throw new ApiError(1005, "生日格式不正确");
        if (p.containsKey("avatar")) u.avatar = mediaUrl.apply(p.get("avatar"));
        if (p.containsKey("gender")) u.gender = choice(p.get("gender"), 0, 1, 2);
        if (p.containsKey("birthday")) u.birthday = p.get("birthday");
        if (p.containsKey("country")) u.country = p.get("country");
        if (p.containsKey("province")) u.province = p.get("province");
        if (p.containsKey("city")) u.city = p.get("city");
        if (p.containsKey("iso_country_code")) u.isoCountryCode = p.get("iso_country_code");
        if (p.containsKey("show_type_gender")) u.showGender = choice(p.get("show_type_gender"), 1, 2);
        if (p.containsKey("show_type_birthday")) u.showBirthday = choice(p.get("show_type_birthday"), 1, 2, 4);
        if (p.containsKey("show_type_address")) u.showAddress = choice(p.get("show_type_address"), 1, 2);
        return result(c, u);
    }

    private static int choice(String value, int... allowed) {
        for (int a : allowed) {
            if (String.valueOf(a).equals(value)) return a;
        }
        throw new ApiError(1005, "参数错误: " + value);
    }

    /** Whole years since a yyyy-MM-dd birthday; 0 when there is none, -1 when it can't be read. */
    private static int age(String birthday) {
        if (birthday == null || birthday.isEmpty()) return 0;
        try {
            return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    /** What others see: show types 1 hidden, 2 shown (constellation for a birthday), 4 the age. */
    private static Map<String, Object> show(User u) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("show_type_gender", u.showGender);
        s.put("show_type_birthday", u.showBirthday);
        s.put("show_type_address", u.showAddress);
        s.put("birthday", u.birthday.isEmpty() || u.showBirthday == 1 ? "" : u.showBirthday == 4 ? age(u.birthday) + "岁" : constellation(u.birthday));
        s.put("address", u.showAddress == 1 ? "" : String.join(" ", List.of(u.country, u.province, u.city)).trim());
        s.put("v_icon", null);
        return s;
    }

    private static String constellation(String birthday) {
        LocalDate d = LocalDate.parse(birthday);
        int md = d.getMonthValue() * 100 + d.getDayOfMonth();
        int[] starts = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int i = 0;
        while (i < starts.length && md >= starts[i]) i++;
        return names[i];
    }

    // ---- bindings

    private Map<String, Object> binds(User u) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("phone", u.phone == null ? null : bind(mask(u.phone), "更换手机号",
                "当前绑定的手机号为" + mask(u.phone) + "，更换后将使用新手机号登录"));
        b.put("qq", u.qq == null ? null : bind("已绑定", "解除QQ绑定", "解除绑定后将不能使用QQ登录该账号"));
        b.put("weixin", u.weixin == null ? null : bind("已绑定", "解除微信绑定", "解除绑定后将不能使用微信登录该账号"));
        b.put("auth", null);
        return b;
    }

    private static Map<String, Object> bind(String label, String title, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("avatar", "");
        m.put("label", label);
        m.put("msg", msg);
        m.put("title", title);
        m.put("verified", true);
        m.put("action", "");
        return m;
    }

    private static String mask(String phone) {
        String digits = phone.substring(phone.length() - 11 > 0 ? phone.length() - 11 : 0);
        return digits.length() < 11 ? digits : digits.substring(0, 3) + "****" + digits.substring(7);
    }

    /** Binds the phone to u; when another account holds it, fails with a token for confirmInfo. */
    private Object bindPhone(User u, String phone, String code) {
        if (code != null) checkCode(phone, code);
        String holder = byPhone.get(phone);
        if (holder != null && !holder.equals(u.uid)) {
            String token = token();
            tickets.put(token, new Ticket(u.uid, phone, holder));
            throw new ApiError(EC_PHONE_TAKEN, "该手机号已绑定其他账号", Map.of("token", token));
        }
        if (u.phone != null) byPhone.remove(u.phone);
        u.phone = phone;
        byPhone.put(phone, u.uid);
        return null;
    }

    private Object confirmInfo(User u, String token) {
        Ticket t = ticket(u, token);
        User holder = users.get(t.holder);
        String text = "确认换绑";
        Map<String, Object> confirmation = Map.of("text", text, "words", List.of(
                Map.of("highlight", false, "title", "换绑后，手机号" + mask(t.phone) + "将与账号"),
                Map.of("highlight", true, "title", "「" + holder.name + "」"),
                Map.of("highlight", false, "title", "解除绑定，并绑定到当前账号。请输入"),
                Map.of("highlight", true, "title", "「" + text + "」"),
                Map.of("highlight", false, "title", "继续")));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("bind_user", card(holder, "该手机号已绑定的账号"));
        m.put("confirmation", confirmation);
        m.put("current_user", card(u, "当前登录的账号"));
        m.put("token", token);
        return m;
    }

    private Object forceBind(User u, String token, String confirm) {
        Ticket t = ticket(u, token);
        if (!confirm.equals("确认换绑")) throw new ApiError(1012, "请输入「确认换绑」");
        tickets.remove(token);
        User holder = users.get(t.holder);
        if (t.phone.equals(holder.phone)) holder.phone = null;
        if (u.phone != null) byPhone.remove(u.phone);
        u.phone = t.phone;
        byPhone.put(t.phone, u.uid);
        return Map.of("user", card(u, "手机号" + mask(t.phone) + "已绑定到当前账号"));
    }

    private Ticket ticket(User u, String token) {
        Ticket t = tickets.get(token);
        if (t == null || !t.uid.equals(u.uid)) throw new ApiError(1009, "操作已过期，请重新绑定");
        return t;
    }

    private static Map<String, Object> card(User u, String title) {
        return Map.of("avatar_url", u.avatar, "desc", "注册于" + LocalDate.ofEpochDay(u.joined / 86_400_000L),
                "nickname", u.name, "title", title);
    }

    private Object bindGrant(User u, Map<String, String> index, String id, String what) {
        String holder = index.get(id);
        if (holder != null && !holder.equals(u.uid)) throw new ApiError(1006, "该" + what + "已绑定其他账号");
        unbind(u, index);
        index.put(id, u.uid);
        if (index == byQq) u.qq = id;
        else u.weixin = id;
        return null;
    }

    private Object unbindGrant(User u, Map<String, String> index, String what) {
        String id = index == byQq ? u.qq : u.weixin;
        if (id == null) throw new ApiError(1011, "还没有绑定" + what);
        String other = index == byQq ? u.weixin : u.qq;
        if (u.phone == null && other == null) throw new ApiError(1007, "解除后将无法登录该账号，请先绑定手机号");
        unbind(u, index);
        return null;
    }

    private void unbind(User u, Map<String, String> index) {
        if (index == byQq) {
            if (u.qq != null) byQq.remove(u.qq);
            u.qq = null;
        } else {
            if (u.weixin != null) byWeixin.remove(u.weixin);
            u.weixin = null;
        }
    }

    // ---- H5 pages, deregistration

    /** A link to an H5 page ("custom": the given url) that carries a one-time token of the user. */
    private Object transfer(Call c) {
        String page = c.require("page");
        String token = token();
        if (c.uid() != null) h5Tokens.put(token, c.uid());
        String url = page.equals("custom") ? c.require("url") : backend.baseUrl() + "h5/" + page;
        return Map.of("url", url + (url.contains("?") ? "&" : "?") + "token=" + token);
    }

    /** The user a web page's token (from /v1/token/transfer) stands for, or null. */
    String h5User(String token) {
        return h5Tokens.get(token);
    }

    private void deregister(User u) {
        u.gone = true;
        if (u.phone != null) byPhone.remove(u.phone);
        unbind(u, byQq);
        unbind(u, byWeixin);
    }

    // ---- helpers

    /** The logged-in user of the call; none (or a deregistered one) is refused with 403. */
    private User me(Call c) {
        String uid = c.requireUid();
        if (!exists(uid)) throw new ApiError(403, "请先登录");
        return users.get(uid);
    }

    private User find(String uid) {
        if (!exists(uid)) throw new ApiError(1004, "用户不存在");
        return users.get(uid);
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }
}
