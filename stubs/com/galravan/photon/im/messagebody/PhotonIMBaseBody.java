package com.galravan.photon.im.messagebody;

/** Stand-in for the Photon IM SDK's message body base (the SDK is not public). */
public class PhotonIMBaseBody {
    public String srcDescription;
}
