package server;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Media uploads: a file comes in blocks (/v1/media/upload and, for chat, /v1/chat/media/upload:
 * uuid, offset, length of the whole file, mediaType, the block as "file_block"), or as a large
 * file (/v1/media/largeFileInit, largeFilePartUpload by index, largeFileComplete). When the file is
 * whole it is kept and the answer carries its guid as "filename"; the other answers carry no
 * filename. Other areas turn a guid into its URL with url(guid). Chat media is also served where
 * the chat screens fetch it, under /chat/.
 */
public final class MediaArea implements Backend.Area {
    /** A file whose blocks are coming in, keyed by offset (blocks) or index (large file parts). */
    private static final class Pending {
        final Map<Long, byte[]> parts = new TreeMap<>();
        long received;
    }

    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final Map<String, String> urls = new ConcurrentHashMap<>();
    private Backend backend;

    @Override
    public void register(Backend b) {
        backend = b;
        b.area(AccountArea.class).mediaUrl = guid -> urls.getOrDefault(guid, guid);
        b.area(ContentArea.class).mediaUrl = guid -> urls.getOrDefault(guid, guid);
        b.on("/v1/media/upload", c -> block(c, false));
        b.on("/v1/chat/media/upload", c -> block(c, true));
        b.on("/v1/media/largeFileInit", c -> {
            c.requireUid();
            pending.put(c.require("uuid"), new Pending());
            return null;
        });
        b.on("/v1/media/largeFilePartUpload", c -> {
            c.requireUid();
            Pending p = pending.get(c.require("uuid"));
            if (p == null) throw new ApiError(1201, "上传未初始化");
            synchronized (p) {
                p.parts.put(c.num("index", 0), file(c));
            }
            return null;
        });
        b.on("/v1/media/largeFileComplete", c -> {
            c.requireUid();
            Pending p = pending.remove(c.require("uuid"));
            if (p == null || p.parts.isEmpty()) throw new ApiError(1201, "上传未初始化");
            return Map.of("filename", keep(p, "video"));
        });
    }

    /** The URL of an uploaded file; an unknown guid fails the call with ec 400. */
    public String url(String guid) {
        String url = guid == null ? null : urls.get(guid);
        if (url == null) throw new ApiError(400, "unknown media " + guid);
        return url;
    }

    private Object block(Call c, boolean chat) {
        c.requireUid();
        String uuid = c.require("uuid");
        long length = c.num("length", -1);
        if (length <= 0) throw new ApiError(400, "bad length");
        byte[] bytes = file(c);
        Pending p = pending.computeIfAbsent(uuid, k -> new Pending());
        synchronized (p) {
            if (p.parts.put(c.num("offset", 0), bytes) == null) p.received += bytes.length;
            if (p.received < length) return null;
            pending.remove(uuid);
            String guid = keep(p, c.str("mediaType", "image"));
            if (chat) publishChatMedia(guid, c.str("mediaType", "image"));
            return Map.of("filename", guid);
        }
    }

    private static byte[] file(Call c) {
        for (Call.Upload u : c.uploads) {
            if (u.field.equals("file_block")) return u.bytes;
        }
        throw new ApiError(400, "missing file_block");
    }

    /**
     * A chat's media is fetched by its guid under /chat/: a picture as guid_L.jpg (and its
     * thumbnail guid_W270.jpg), a video as guid.mp4, a gif as guid.gif.
     */
    private void publishChatMedia(String guid, String type) {
        byte[] bytes = backend.file(urls.get(guid));
        List<String> names = type.equals("video") ? List.of(".mp4") : type.equals("gif") ? List.of(".gif") : List.of("_L.jpg", "_W270.jpg");
        for (String name : names) backend.publish("chat/" + guid + name, bytes);
    }

    private String keep(Pending p, String type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.parts.values().forEach(out::writeBytes);
        String guid = "m" + backend.nextId();
        String ext = type.equals("video") ? ".mp4" : type.equals("gif") ? ".gif" : ".jpg";
        urls.put(guid, backend.storeFile(out.toByteArray(), guid + ext));
        return guid;
    }
}
