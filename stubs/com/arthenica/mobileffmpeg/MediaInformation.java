package com.arthenica.mobileffmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for mobile-ffmpeg's media information: ffprobe's answer (see FFprobe). */
public class MediaInformation {
    /**
     * Keeps only the streams; mobile-ffmpeg's class also exposes the format.
     */
    private final List<StreamInformation> streams = new ArrayList<>();

    MediaInformation(JSONObject probe) {
        JSONArray array = probe.optJSONArray("streams");
        for (int i = 0; array != null && i < array.length(); i++) {
            streams.add(new StreamInformation(array.optJSONObject(i)));
        }
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
