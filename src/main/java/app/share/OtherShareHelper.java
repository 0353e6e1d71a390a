/*
 * Sends the message from a new thread because buildReq loads the picture through ImageFetcher and
 * compresses it to JPEG. The outcome is then posted back with activity.runOnUiThread. buildReq
 * picks the media object by mode and link, the scene by mode, and scales the thumb from the same
 * picture.
 */
package app.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zenmerex.share.helper.ShareHelper;

import java.io.ByteArrayOutputStream;

import app.cache.image.ImageFetcher;

/**
 * Shares a request to WeChat: a chat (mode 3), the moments (mode 4) or a mini program card in a
 * chat (mode 7). A request with a link goes as a web page, one without as its picture. The thumb
 * is loaded off the main thread; the callback is answered on it once WeChat took the message.
 */
public class OtherShareHelper {
    /**
     * The thumb's width in pixels. Its height follows the picture's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    public static void share(Activity activity, ShareManager.ShareRequest req) {
        new Thread(() -> {
            IWXAPI api = ShareHelper.Companion.getWxApi();
            // Short-circuits, so buildReq, including the image load, runs only when the API exists
            // and WeChat is installed. sent is false when the API is missing, WeChat is absent, or
            // sendReq refuses.
            boolean sent = api != null && api.isWXAppInstalled() && api.sendReq(buildReq(req));
            activity.runOnUiThread(() -> {
                if (req.callback == null) {
                    return;
                }
                if (sent) {
                    // Success means only that WeChat accepted the request, not that the user
                    // completed the share.
                    req.callback.onIntentResult(req.mode, req.contentType);
                } else {
                    // Without WeChat or on refusal, the callback gets the failure path with a
                    // user-facing "share failed, try again later" message.
                    req.callback.onShareResult(req.mode, req.contentType, "分享失败，请稍后再试哦~");
                }
            });
        }).start();
    }

    private static SendMessageToWX.Req buildReq(ShareManager.ShareRequest req) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = req.title;
        message.description = req.description;
        // Mode 7 uses the mini program cover and every other mode uses the icon. A null picture
        // leaves out the thumb and, when there is no link either, the media object.
        Bitmap picture = ImageFetcher.loadBitmap(req.mode == 7 ? req.miniProgramCover : req.icon);
        if (req.mode == 7) {
            WXMiniProgramObject program = new WXMiniProgramObject();
            program.webpageUrl = req.webUrl;
            program.userName = req.miniProgramUsername;
            program.path = req.miniProgramPath;
            program.miniprogramType = req.miniProgramType;
            message.mediaObject = program;
        } else if (!TextUtils.isEmpty(req.webUrl)) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = req.webUrl;
            message.mediaObject = page;
        } else if (picture != null) {
            WXImageObject image = new WXImageObject();
            image.imageData = jpeg(picture);
            message.mediaObject = image;
        }
        if (picture != null) {
            // The height keeps the aspect ratio. For example, 600x400 gives 150 * 400 / 600 = 100,
            // so the thumb is 150x100. The outer max keeps a very wide picture, such as 1000x5
            // where the sum gives 0, at least 1 pixel high, and the inner max avoids dividing by a
            // zero width.
            int height = Math.max(1, THUMB_SIZE * picture.getHeight() / Math.max(1, picture.getWidth()));
            message.thumbData = jpeg(Bitmap.createScaledBitmap(picture, THUMB_SIZE, height, true));
        }
        SendMessageToWX.Req wx = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds.
        wx.transaction = String.valueOf(System.currentTimeMillis());
        wx.message = message;
        // Only mode 4 goes to the moments timeline. Every other mode, including 3 and 7, goes to a
        // chat session.
        wx.scene = req.mode == 4 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wx;
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85 keeps the byte arrays smaller than lossless output would.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
