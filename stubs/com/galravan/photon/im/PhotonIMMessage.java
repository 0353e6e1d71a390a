package com.galravan.photon.im;

import com.galravan.photon.im.messagebody.PhotonIMBaseBody;

import java.util.List;

/**
 * Stand-in for the Photon IM SDK's message (the SDK is not public). chatType 1 is one to one, 2 a
 * group; chatWith is the other user or the group. status: 1 recalled, 2 sending, 3 failed, 4 sent,
 * 5 read.
 */
public class PhotonIMMessage {
    public String id;
    public int chatType;
    public String chatWith;
    public String from;
    public String to;
    public long time;
    public int messageType;
    public int status;
    public int atType;
    public List<String> msgAtList;
    public PhotonIMBaseBody body;
}
