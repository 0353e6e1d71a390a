package com.luck.picture.lib.tools;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Stand-in for the PictureSelector fork's MultiMediaBitmapUtils. */
public final class MultiMediaBitmapUtils {
    private MultiMediaBitmapUtils() {
    }

    /** Saves a bitmap as a JPEG file in a folder; returns its path, or null when it can't be written. */
    public static String saveBitmapToLocal(Bitmap bitmap, String dir, String name) {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file.getPath() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
