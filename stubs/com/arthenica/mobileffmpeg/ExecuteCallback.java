package com.arthenica.mobileffmpeg;

/** Stand-in for mobile-ffmpeg's callback of an asynchronous command (see FFmpeg). */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
