package com.momocv;

/** Stand-in for the MOMO CV face SDK's image frame (see videoprocessor.VideoProcessor). */
public class MMFrame {
    public int width_;
    public int height_;
    public int step_;
    public int format_;
    public byte[] data_ptr_;
    public int data_len_;
}
