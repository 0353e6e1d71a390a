package com.galravan.photon.push.msg;

/** Stand-in for the Photon push SDK's pass-through message (the SDK is not public). */
public class MoMessage {
}
