package com.momocv.express;

/** Stand-in for the MOMO CV face SDK's expression result, one entry a face (see Express). */
public class ExpressInfo {
    public float[][] express_infos_ = new float[0][];
}
