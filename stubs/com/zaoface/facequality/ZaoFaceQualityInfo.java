package com.zaoface.facequality;

/** Stand-in for the ZaoFace face quality result, one entry a face (see ZaoFaceQuality). */
public class ZaoFaceQualityInfo {
    public ZaoFaceSingleFaceQualityInfo[] facesqualityinfo_ = new ZaoFaceSingleFaceQualityInfo[0];
}
