package com.momocv.videoprocessor;

/** Stand-in for the MOMO CV face SDK's detector settings (see VideoProcessor). */
public class VideoParams {
    public int max_faces_;
    public boolean use_npd_;
    public boolean use_mix_;
    public boolean detect_single_frame_;
    public boolean asynchronous_face_detect_;
    public boolean save_features_;
    public boolean asynchronous_save_features_;
    public boolean npd_accelerate_;
    public boolean do_facedect_corp_center_;
    public boolean expression_switch_;
    public boolean eye_classify_switch_;
    public boolean beauty_switch_;
    public int restore_degree_;
    public int img_crop_type_;
    public int face_alignment_version_;
    public int rotate_degree_;
    public int pose_estimation_type_;
}
