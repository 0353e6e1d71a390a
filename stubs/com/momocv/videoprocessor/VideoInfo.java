package com.momocv.videoprocessor;

import com.momocv.SingleFaceInfo;

/** Stand-in for the MOMO CV face SDK's detector result, one entry a face (see VideoProcessor). */
public class VideoInfo {
    public SingleFaceInfo[] facesinfo_ = new SingleFaceInfo[0];
    public float[][] faces_attributes_ = new float[0][];
}
