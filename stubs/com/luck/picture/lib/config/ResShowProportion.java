package com.luck.picture.lib.config;

/**
 * Stand-in for the PictureSelector fork's ResShowProportion: the proportions a gallery may show
 * a picture in. The stand-in gallery shows every picture whole.
 */
public final class ResShowProportion {
    private ResShowProportion() {
    }

    public static int ofMin() {
        return 0;
    }
}
