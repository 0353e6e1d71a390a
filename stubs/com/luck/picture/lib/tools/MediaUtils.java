package com.luck.picture.lib.tools;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.listener.OnCallbackListener;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.zenmerex.router.album.LocalMedia;

import java.io.FileInputStream;
import java.io.IOException;

/** Stand-in for the PictureSelector fork's MediaUtils: sizes and orientations of media files. */
public final class MediaUtils {
    private MediaUtils() {
    }

    /** A picture more than three times as tall as it is wide. */
    public static boolean isLongImg(LocalMedia media) {
        return media != null && media.getWidth() > 0 && media.getHeight() > media.getWidth() * 3;
    }

    /** {width, height} of a picture file as stored. */
    public static int[] getImageSizeForUrl(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return new int[]{0, 0};
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /** The EXIF orientation of a picture file (ExifInterface.ORIENTATION_*), 0 when unknown. */
    public static int getImageOrientationForUrl(Context context, String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            return 0;
        }
    }

    /** The orientation of a video file, as an EXIF orientation (6 a quarter turn right, 8 left, 3 a half turn, 0 none). */
    public static int getVideoOrientationForUrl(LocalMedia media, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return orientation(retriever);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /** The orientation of a video behind a content Uri, as getVideoOrientationForUrl. */
    public static int getVideoOrientationForUri(Context context, LocalMedia media, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return orientation(retriever);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * Off the main thread, keeps a media's orientation (an EXIF orientation) and turns its width
     * and height the way it shows when it is a quarter turn (a picture so tagged, a video recorded
     * turned), then tells the listener.
     */
    public static void setOrientationAsynchronous(Context context, LocalMedia media, boolean changeImageWH,
                                                  boolean changeVideoWH, OnCallbackListener<LocalMedia> listener) {
        if (media == null || media.getRealPath() == null) return;
        boolean video = PictureMimeType.isHasVideo(media.getMimeType());
        if (video ? !changeVideoWH : !changeImageWH) return;
        PictureThreadUtils.executeByCached(new PictureThreadUtils.SimpleTask<LocalMedia>() {
            @Override
            public LocalMedia doInBackground() {
                int orientation = video ? getVideoOrientationForUrl(media, media.getRealPath())
                        : getImageOrientationForUrl(context, media.getRealPath());
                // width and height are turned once, when the quarter turn is first found
                if (quarter(orientation) && !quarter(media.getOrientation())) {
                    int width = media.getWidth();
                    media.setWidth(media.getHeight());
                    media.setHeight(width);
                }
                media.setOrientation(orientation);
                return media;
            }

            @Override
            public void onSuccess(LocalMedia result) {
                if (listener != null) listener.onCall(result);
            }
        });
    }

    private static boolean quarter(int orientation) {
        return orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270;
    }

    private static int orientation(MediaMetadataRetriever retriever) {
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        switch (rotation == null ? "0" : rotation) {
            case "90":
                return ExifInterface.ORIENTATION_ROTATE_90;
            case "180":
                return ExifInterface.ORIENTATION_ROTATE_180;
            case "270":
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
    }
}
