package com.luck.picture.lib.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.util.AppContextHolder;

/** Stand-in for the PictureSelector fork's PermissionChecker: whether the app may read and write the device's storage. */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static boolean checkWriteReadPermission() {
        Context context = AppContextHolder.getAppContext();
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
