package com.luck.picture.lib.config;

import android.content.Context;

import com.luck.picture.lib.R;

/**
 * Stand-in for PictureSelector's PictureMimeType (the app's fork of LuckSiege's PictureSelector is
 * not served): the kinds of media a gallery shows, and tests on MIME types ("image/jpeg", ...).
 */
public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }

    public static boolean isHasImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isHasVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isHasAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio");
    }

    public static boolean isGif(String mimeType) {
        return mimeType != null && (mimeType.equals("image/gif") || mimeType.equals("image/GIF"));
    }

    public static boolean isContent(String path) {
        return path != null && path.startsWith("content://");
    }

    /** Whether two MIME types are of one kind (both pictures, both videos, ...). */
    public static boolean isMimeTypeSame(String a, String b) {
        return kind(a) == kind(b);
    }

    /** The message shown when a picked file is no longer on the device. */
    public static String s(Context context, String mimeType) {
        return context.getString(isHasVideo(mimeType) ? R.string.picture_video_error : R.string.picture_error);
    }

    private static int kind(String mimeType) {
        return isHasVideo(mimeType) ? ofVideo() : isHasAudio(mimeType) ? ofAudio() : ofImage();
    }
}
