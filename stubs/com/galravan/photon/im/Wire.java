package com.galravan.photon.im;

import android.util.Base64;

import com.galravan.photon.im.messagebody.PhotonIMCustomBody;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/** Part of the Photon IM SDK stand-in: a message as JSON, on the wire and in the local store. */
final class Wire {
    private static final Gson GSON = new Gson();

    static JsonObject toJson(PhotonIMMessage m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("chatType", m.chatType);
        o.addProperty("chatWith", m.chatWith);
        o.addProperty("from", m.from);
        o.addProperty("to", m.to);
        o.addProperty("time", m.time);
        o.addProperty("messageType", m.messageType);
        o.addProperty("status", m.status);
        o.addProperty("atType", m.atType);
        if (m.msgAtList != null) o.add("msgAtList", GSON.toJsonTree(m.msgAtList));
        if (m.body instanceof PhotonIMCustomBody) {
            PhotonIMCustomBody b = (PhotonIMCustomBody) m.body;
            JsonObject body = new JsonObject();
            body.addProperty("arg1", b.arg1);
            body.addProperty("arg2", b.arg2);
            body.addProperty("size", b.size);
            body.addProperty("srcDescription", b.srcDescription);
            if (b.data != null) body.addProperty("data", Base64.encodeToString(b.data, Base64.NO_WRAP));
            o.add("body", body);
        }
        return o;
    }

    static PhotonIMMessage fromJson(JsonObject o) {
        PhotonIMMessage m = new PhotonIMMessage();
        m.id = str(o, "id");
        m.chatType = o.get("chatType").getAsInt();
        m.chatWith = str(o, "chatWith");
        m.from = str(o, "from");
        m.to = str(o, "to");
        m.time = o.get("time").getAsLong();
        m.messageType = o.get("messageType").getAsInt();
        m.status = o.get("status").getAsInt();
        m.atType = o.has("atType") ? o.get("atType").getAsInt() : 0;
        if (o.has("msgAtList")) {
            m.msgAtList = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("msgAtList")) m.msgAtList.add(e.getAsString());
        }
        JsonObject body = o.getAsJsonObject("body");
        if (body != null) {
            PhotonIMCustomBody b = new PhotonIMCustomBody();
            b.arg1 = body.get("arg1").getAsInt();
            b.arg2 = body.get("arg2").getAsInt();
            b.size = body.get("size").getAsInt();
            b.srcDescription = str(body, "srcDescription");
            String data = str(body, "data");
            if (data != null) b.data = Base64.decode(data, Base64.NO_WRAP);
            m.body = b;
        }
        return m;
    }

    static JsonArray toJson(Iterable<PhotonIMMessage> list) {
        JsonArray a = new JsonArray();
        for (PhotonIMMessage m : list) a.add(toJson(m));
        return a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private Wire() {
    }
}
