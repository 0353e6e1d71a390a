package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

/** Stand-in for mobile-ffmpeg's information on one stream of a file (see FFprobe). */
public class StreamInformation {
    private final JSONObject stream;

    StreamInformation(JSONObject stream) {
        this.stream = stream;
    }

    public Long getWidth() {
        return stream.has("width") ? stream.optLong("width") : null;
    }

    public Long getHeight() {
        return stream.has("height") ? stream.optLong("height") : null;
    }

    public String getStringProperty(String key) {
        return stream.has(key) ? stream.optString(key) : null;
    }
}
