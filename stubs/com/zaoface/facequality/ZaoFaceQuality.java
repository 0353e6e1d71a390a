package com.zaoface.facequality;

import com.zaoface.ZaoFaceMMFrame;

/**
 * Stand-in for the ZaoFace face quality model, whose real library is native and runs on a model
 * file. This build has no face engine: loading the model fails, and a frame yields no results.
 */
public class ZaoFaceQuality {
    public boolean LoadModel(byte[] model) {
        return false;
    }

    public boolean ProcessFrame(ZaoFaceMMFrame frame, ZaoFaceQualityParams params, ZaoFaceQualityInfo info) {
        return false;
    }

    public void Release() {
    }
}
