package com.luck.picture.lib.listener;

/** Stand-in for PictureSelector's OnCallbackListener: told when a piece of work on a media is done. */
public interface OnCallbackListener<T> {
    void onCall(T data);
}
