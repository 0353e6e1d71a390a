package com.momocv.express;

import com.momocv.MMFrame;

/**
 * Stand-in for the MOMO CV face SDK's expression model, whose real library is native. This build
 * has no face engine: loading the model fails, and a frame yields no expressions.
 */
public class Express {
    public boolean LoadModel(byte[] model) {
        return false;
    }

    public boolean ProcessFrame(MMFrame frame, ExpressParams params, ExpressInfo info) {
        return false;
    }

    public void Release() {
    }
}
