package com.zaoface;

/** Stand-in for the ZaoFace quality SDK's image frame (see facequality.ZaoFaceQuality). */
public class ZaoFaceMMFrame {
    public int width_;
    public int height_;
    public int step_;
    public int format_;
    public byte[] data_ptr_;
    public int data_len_;
}
