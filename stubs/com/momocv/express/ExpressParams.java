package com.momocv.express;

/** Stand-in for the MOMO CV face SDK's expression settings (see Express). */
public class ExpressParams {
    public float[][] origin_landmarks96_;
    public float[][] orig_face_rect_;
    public boolean eyes_switch_;
    public boolean mouth_switch_;
    public int restore_degree_;
}
