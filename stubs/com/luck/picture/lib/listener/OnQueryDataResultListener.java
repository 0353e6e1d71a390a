package com.luck.picture.lib.listener;

import java.util.List;

/** Stand-in for PictureSelector's OnQueryDataResultListener: receives one page of the device's media. */
public interface OnQueryDataResultListener<T> {
    void onComplete(List<T> data, int currentPage, boolean isHasMore);
}
