package com.galravan.photon.push.notification;

/** Stand-in for the Photon push SDK's notification message (the SDK is not public). */
public class MoNotify {
}
