package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Analytics: the events the app tracks one at a time (/v1/log/growing: event, and content, a JSON
 * object of its parameters) and the batches of buried points it uploads (/v1/log/upload: logs, a
 * JSON array of {action, msgs}), kept in the order they came, each with the user who sent it
 * ("guest" when none). A batch that is not of that shape is refused, so the app keeps it.
 */
public final class LogArea implements Backend.Area {
    /** The tracked events: uid, event, and the fields of its content. */
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();
    /** The buried points, one a message of a batch: uid, action, and the fields of the message. */
    public final List<Map<String, Object>> points = new CopyOnWriteArrayList<>();

    @Override
    public void register(Backend b) {
        b.on("/v1/log/growing", c -> {
            Map<String, Object> event = row(c, "event", c.require("event"), json(c, "content").getAsJsonObject());
            events.add(event);
            return null;
        });
        b.on("/v1/log/upload", c -> {
            List<Map<String, Object>> batch = new CopyOnWriteArrayList<>();
            for (JsonElement item : json(c, "logs").getAsJsonArray()) {
                JsonObject group = item.getAsJsonObject();
                String action = group.get("action").getAsString();
                for (JsonElement msg : group.getAsJsonArray("msgs")) batch.add(row(c, "action", action, msg.getAsJsonObject()));
            }
            points.addAll(batch);
            return null;
        });
    }

    private static Map<String, Object> row(Call c, String key, String name, JsonObject fields) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", c.uid() == null ? "guest" : c.uid());
        row.put(key, name);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            row.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        return row;
    }

    /** A JSON parameter; anything that does not parse as the shape asked for is refused. */
    private static JsonElement json(Call c, String name) {
        try {
            return JsonParser.parseString(c.require(name));
        } catch (RuntimeException e) {
            throw new ApiError(400, "bad " + name);
        }
    }
}
