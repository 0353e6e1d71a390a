package com.momocv.videoprocessor;

import com.momocv.MMFrame;

/**
 * Stand-in for the MOMO CV face SDK's face detector, whose real library is native and runs on
 * model files. This build has no face engine: loading the models fails, and a frame yields no
 * faces.
 */
public class VideoProcessor {
    public boolean LoadModel(byte[] detectModel, byte[] alignModel) {
        return false;
    }

    public boolean ProcessFrame(MMFrame frame, VideoParams params, VideoInfo info) {
        return false;
    }

    public void Release() {
    }
}
