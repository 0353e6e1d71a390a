package com.luck.picture.lib;

import com.zenmerex.router.album.LocalMedia;

/**
 * Stand-in for the PictureSelector fork's PreviewUtils, which keeps how a picked picture was
 * zoomed in the gallery's preview. The stand-in gallery has no zoomable preview, so there is
 * nothing to keep.
 */
public final class PreviewUtils {
    private PreviewUtils() {
    }

    public static void setImageScaleTraInfo(LocalMedia media, boolean selected) {
    }
}
