package com.galravan.photon.im.messagebody;

/**
 * Stand-in for the Photon IM SDK's custom message body: two numbers of the app's own meaning
 * (arg1 is the app's message kind) and the app's payload bytes.
 */
public class PhotonIMCustomBody extends PhotonIMBaseBody {
    public int arg1;
    public int arg2;
    public byte[] data;
    public int size;
}
