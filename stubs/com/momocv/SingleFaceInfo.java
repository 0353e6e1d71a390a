package com.momocv;

/** Stand-in for the MOMO CV face SDK's found face (see videoprocessor.VideoProcessor). */
public class SingleFaceInfo {
    public float[] face_rect_;
    public float[] euler_angles_;
    public float[] orig_landmarks_96_;
    public float[] orig_landmarks_137_;
    public int tracking_id_;
}
