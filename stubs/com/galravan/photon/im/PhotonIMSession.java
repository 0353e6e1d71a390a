package com.galravan.photon.im;

/** Stand-in for the Photon IM SDK's session: one conversation, its unread count and last message. */
public class PhotonIMSession {
    public int chatType;
    public String chatWith;
    public int unreadCount;
    public PhotonIMMessage lastMessage;
}
