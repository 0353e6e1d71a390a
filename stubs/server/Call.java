package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the backend stand-in: its form fields (url-encoded or multipart), its files, and
 * the user of its session (the api_session cookie).
 */
public final class Call {
    /** A file part of a multipart request. */
    public static final class Upload {
        public final String field, fileName;
        public final byte[] bytes;

        Upload(String field, String fileName, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final Backend backend;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final List<Upload> uploads = new ArrayList<>();
    public final String session;

    Call(Backend backend, HttpExchange ex) throws IOException {
        this.backend = backend;
        this.path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String token = null;
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("api_session")) token = kv[1];
            }
        }
        session = token;
    }

    /** The user id of this call's session, or null when it has none. */
    public String uid() {
        return backend.userOf(session);
    }

    /** The user id of this call's session; a call without one is refused with ec 403, as the app expects. */
    public String requireUid() {
        String uid = uid();
        if (uid == null) throw new ApiError(403, "请先登录");
        return uid;
    }

    public String str(String name) {
        return params.get(name);
    }

    public String str(String name, String fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    /** A field that must be there and not empty; else the call fails with ec 400. */
    public String require(String name) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) throw new ApiError(400, "missing " + name);
        return v;
    }

    public long num(String name, long fallback) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) return fallback;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad number " + name + "=" + v);
        }
    }

    /**
     * One page of a list in the app's paging shape (BaseModel.ListData, Http.PagingState):
     * {lists, has_next, has_more, next_offset, total}, from the offset and count fields.
     */
    public Map<String, Object> page(List<?> all, int defaultCount) {
        int offset = (int) Math.max(0, num("offset", 0));
        int count = (int) Math.max(1, num("count", num("limit", defaultCount)));
        int end = Math.min(all.size(), offset + count);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("lists", offset < all.size() ? new ArrayList<>(all.subList(offset, end)) : new ArrayList<>());
        page.put("has_next", end < all.size());
        page.put("has_more", end < all.size() ? 1 : 0);
        page.put("next_offset", end);
        page.put("total", all.size());
        return page;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Map<String, String> disposition = new HashMap<>();
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition")) continue;
                for (String part : line.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2) disposition.put(kv[0], kv[1].replace("\"", ""));
                }
            }
            String name = disposition.get("name");
            if (disposition.containsKey("filename")) {
                uploads.add(new Upload(name, disposition.get("filename"), content));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
