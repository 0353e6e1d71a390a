package com.galravan.photon.push;

import android.graphics.Bitmap;

import com.galravan.photon.push.msg.MoMessage;
import com.galravan.photon.push.notification.MoNotify;

/**
 * Stand-in for the Photon push SDK's receiver (the SDK is not public): the app subclasses it to
 * get its device token and its push messages, and to say which vendor channels it uses.
 */
public abstract class PushMessageReceiver {
    public void onCommand(int type, int code, String data) {
    }

    public void onThirdPushRegisterResult(int type, int code, String msg) {
    }

    public void onToken(int type, String token, String msg) {
    }

    /** Returns whether the app handled the click itself. */
    public boolean onNotificationMessageClicked(MoNotify message) {
        return false;
    }

    public void onReceivePassThroughMessage(MoMessage message) {
    }

    /** Returns whether the app showed the notification itself. */
    public boolean onNotificationShow(MoNotify message) {
        return false;
    }

    public Bitmap getLargeIcon(String serial) {
        return null;
    }

    public int getSmallIcon(String serial) {
        return 0;
    }

    public boolean isHuaweiPushOpen() {
        return false;
    }

    public boolean isOppoPushOpen() {
        return false;
    }

    public boolean isMiPushOpen() {
        return false;
    }

    public boolean isVivoPushOpen() {
        return false;
    }

    public boolean isMeizuPushOpen() {
        return false;
    }
}
