package com.luck.picture.lib.tools;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Stand-in for the PictureSelector fork's PictureFileUtils: file paths of the device's media. */
public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    /** The file path behind a Uri: a content Uri's file as MediaStore records it, a file Uri's path, or a bare path itself. */
    public static String getPath(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }
        return "file".equals(uri.getScheme()) || uri.getScheme() == null ? uri.getPath() : null;
    }

    /** The content Uri of a MediaStore media id. */
    public static String getRealPathAndroid_Q(long id) {
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id).toString();
    }
}
