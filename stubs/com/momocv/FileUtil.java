package com.momocv;

import java.io.File;

/** Stand-in for the MOMO CV face SDK's file helper. */
public class FileUtil {
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
