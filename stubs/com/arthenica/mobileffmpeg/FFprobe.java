package com.arthenica.mobileffmpeg;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in for mobile-ffmpeg's FFprobe, whose real library is native: it asks the machine's own
 * ffprobe program. Null when ffprobe is missing or can't read the file.
 */
public class FFprobe {
    public static MediaInformation getMediaInformation(String path) {
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        int code = Config.run("ffprobe", Arrays.asList("-v", "quiet", "-print_format", "json", "-show_format",
                "-show_streams", "-i", path), "", json);
        if (code != Config.RETURN_CODE_SUCCESS) {
            return null;
        }
        try {
            return new MediaInformation(new JSONObject(json.toString()));
        } catch (JSONException e) {
            return null;
        }
    }
}
