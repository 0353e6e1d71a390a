package com.luck.picture.lib.config;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.instagram.InstagramSelectionConfig;

/**
 * Stand-in for the PictureSelector fork's PictureSelectionConfig: the options of the gallery that
 * is open (one at a time), which the media loader and the grid adapter read.
 */
public final class PictureSelectionConfig {
    /** Loads a cell's picture. */
    public interface ImageEngine {
        void loadGridImage(String mimeType, Context context, Uri uri, ImageView view);

        void loadGridImage(String mimeType, Context context, String path, ImageView view);
    }

    /** Styles of the grid: the drawable of a checked cell's number (0 keeps the layout's). */
    public static final class Style {
        public int pictureCheckedStyle;
    }

    public static ImageEngine imageEngine;
    private static PictureSelectionConfig instance = new PictureSelectionConfig();

    public int chooseMode = PictureMimeType.ofAll();
    public boolean isGif = true;
    public int pageSize = 60;
    /** 1 single, 2 multiple. */
    public int selectionMode = 2;
    public int maxSelectNum = 9;
    public int maxVideoSelectNum = 1;
    public int uploadContentPictureCount = 9;
    public boolean isSingleDirectReturn;
    /** Milliseconds; 0 means no limit. */
    public int videoMinSecond, videoMaxSecond;
    /** Bytes. */
    public long maxImageSize = Long.MAX_VALUE, maxVideoSize = Long.MAX_VALUE;
    public boolean enablePreview = true, enPreviewVideo = true, enablePreviewAudio;
    public boolean isCamera;
    public boolean zoomAnim = true;
    public boolean checkNumMode = true;
    public boolean isAndroidQChangeWH = true, isAndroidQChangeVideoWH = true;
    public boolean isWithVideoImage, isShowAllTab = true, isIMSend;
    public Style style;
    public InstagramSelectionConfig instagramSelectionConfig;

    public static PictureSelectionConfig getInstance() {
        return instance;
    }

    /** Starts the options of a new gallery from the defaults. */
    public static PictureSelectionConfig reset() {
        instance = new PictureSelectionConfig();
        return instance;
    }
}
