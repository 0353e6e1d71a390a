package server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sharing: what a share of a thing looks like outside the app (/v1/share/config: its title, text,
 * picture and a web page the backend serves for it), the shares the app reports done
 * (/v1/share/callback), and the file behind a content that the app downloads (/v1/content/downloadUrl).
 */
public final class ShareArea implements Backend.Area {
    /** The shares reported done, oldest first: uid, scene, target_id, channel, trace_info. */
    public final List<Map<String, String>> shares = new CopyOnWriteArrayList<>();
    private Backend backend;
    private ContentArea contents;

    @Override
    public void register(Backend b) {
        backend = b;
        contents = b.area(ContentArea.class);
        b.on("/v1/share/config", c -> config(c.require("scene"), c.require("target_id")));
        b.on("/v1/share/callback", c -> {
            Map<String, String> share = new LinkedHashMap<>();
            share.put("uid", c.uid());
            share.put("scene", c.require("scene"));
            share.put("target_id", c.require("target_id"));
            share.put("channel", c.require("channel"));
            share.put("trace_info", c.str("trace_info", ""));
            shares.add(share);
            backend.log("share " + share);
            return null;
        });
        b.on("/v1/content/downloadUrl", c -> {
            ContentArea.Content content = contents.find(c.require("content_id"));
            String file = content.type == ContentArea.VIDEO ? content.video : content.image;
            return Map.of("download_url", file, "wallpaper_url", content.image);
        });
    }

    private Map<String, Object> config(String scene, String targetId) {
        String title, desc, icon = "";
        switch (scene) {
            case "content": {
                ContentArea.Content content = contents.find(targetId);
                desc = content.description;
                title = desc.isEmpty() ? "分享一张收藏 " + targetId : desc;
                icon = content.type == ContentArea.VIDEO ? content.cover : content.image;
                break;
            }
            case "post": title = "分享一条动态 " + targetId; desc = title; break;
            case "board": title = "分享一个收藏夹 " + targetId; desc = title; break;
            case "invite_friend_to_board": title = "邀请你一起收藏 " + targetId; desc = title; break;
            case "topic": title = "分享一个话题 " + targetId; desc = title; break;
            case "user": title = "分享一位用户 " + targetId; desc = title; break;
            default: throw new ApiError(400, "不支持的分享");
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + (icon.isEmpty() ? "" : "<img src=\"" + icon + "\">") + "</body></html>";
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("title", title);
        info.put("desc", desc);
        info.put("icon", icon);
        info.put("web_url", backend.storeFile(html.getBytes(StandardCharsets.UTF_8), "share-" + scene + "-" + targetId + ".html"));
        info.put("weibo_title", title);
        info.put("type", 0);
        info.put("show_inspect", false);
        return info;
    }
}
