package com.zaoface.facequality;

/** Stand-in for the ZaoFace face quality settings (see ZaoFaceQuality). */
public class ZaoFaceQualityParams {
    public float[][] multi_origin_landmarks_96_;
    public float[][] multi_euler_angles_;
    public int[] multi_tracking_id_;
    public boolean face_occlusion_switch_;
    public boolean liveness_detect_switch_;
    public boolean motion_blur_detect_switch_;
}
